/*
 * Copies or moves a list of file items on a background thread, either into one target folder or
 * between a paired source root and destination root. doInBackground first checks free space. It
 * then marks a folder that would be copied into itself and any items whose names already exist at
 * the destination, and excludes both before counting and transferring the rest. Every success
 * bumps the done count and publishes progress, while every failure is collected. onPostExecute
 * then reports lack of space, failed files, duplicates, overlap and, only when nothing went wrong,
 * completion; the setters take effect only if applied before execute.
 */
package com.jalnolin.filemanagerv2.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileTransferTask extends AsyncTask<Void, File,Void> {
    public static final int MODE_COPY = 0;
    public static final int MODE_MOVE = 1;
    private static final String TAG = "FileTransferTask";
    /**
     * Null when the constructor without a path is used. The single-folder mode then dereferences
     * it, so that constructor needs setUseSourceDestPaths(true) with both root paths set.
     */
    private File targetDir = null;
    /**
     * Held weakly so the task does not keep the caller's context alive; doInBackground stops at
     * once if the context has been collected.
     */
    private WeakReference<Context> contextRef = null;
    private FileTransferListener    listener = null;
    private ReplaceMode mReplaceMode = ReplaceMode.DO_NOT_REPLACE;
    private boolean mIsOutOfMemory = false;
    private boolean useSourceDestPaths=false;
    private boolean moveFiles=false;
    private String sourcePath=null;
    private String destPath=null;
    private ArrayList<FileItem>   items;
    private ArrayList<Integer>    mIdxDuplicates;
    /**
     * Index of the item folder that contains the destination, or -1 when there is none.
     */
    private int    mIdxOverlapFolder = -1;
    private ArrayList<File>       mFailedFiles;

    private int mAllFilesCnt = 0;
    private int mDoneFilesCnt = 0;
    /**
     * In paired mode, 0 selects sourcePath as the destination root. Any other value selects
     * destPath and marks the transfers as moves.
     */
    private int destRootIndex=0;
    private int operationType=16;
    /**
     * Paths already handed out by getUniqueFile during this run.
     */
    private ArrayList<String> createdPaths=new ArrayList<>();

    public enum ReplaceMode {
        DO_NOT_REPLACE,
        REPLACE
    }

    public interface FileTransferListener {
        void onDone(int action);
        void onFailedFiles(String files, int action);
        void onProgress(String progress,int action);
        void onDuplicatesFound(String files, ArrayList<FileItem> duplicates, int action);
        void onFolderOverlap(FileItem folder,int action);
        void onCompleted(int filesCnt, int action);
        void onCancelled(int action);
    }
    /**
     * Uses the caller's list itself as items, not a copy, replacing the empty list that initLists
     * created.
     */
    public FileTransferTask(Context context, ArrayList<FileItem> items,int operationType) {
        contextRef = new WeakReference<>(context);
        initLists();
        this.items=items;
        this.operationType = operationType;
    }
    public FileTransferTask(Context context,ArrayList<FileItem> items,String path,int operationType) {
        contextRef = new WeakReference<>(context);
        initLists();
        this.items=items;
        this.targetDir = new File(path);
        this.operationType = operationType;
    }
    public FileTransferTask setDestRootIndex(int destRootIndex){
        this.destRootIndex=destRootIndex;
        return this;
    }
    public FileTransferTask setMoveFiles(boolean moveFiles){
        this.moveFiles=moveFiles;
        return this;
    }

    public FileTransferTask setSourcePath(String sourcePath){
        this.sourcePath=sourcePath;
        return this;
    }
    public FileTransferTask setDestPath(String destPath){
        this.destPath=destPath;
        return this;
    }
    public FileTransferTask setUseSourceDestPaths(boolean useSourceDestPaths){
        this.useSourceDestPaths=useSourceDestPaths;
        return this;
    }
    /**
     * Rebuilds src under distPath with src's own name, so callers pass the destination's parent
     * folder. A folder recurses into each child with the new folder as parent, so /s/d/a.txt
     * copied to /t becomes /t/d/a.txt. A folder is counted only when it is empty. Any exception,
     * including the one raised when list() returns null for an unreadable folder, records src as
     * failed.
     */
    private void copyRecursive(Context context,String src,String distPath,boolean isDeleteAfterCopy) {
        boolean ok=true;
        File srcPath=new File(src);
        File dstPath=new File(distPath, srcPath.getName());
        try {
            if (srcPath.isDirectory()) {
                int failedBefore = mFailedFiles.size();
                String[] filesAndFolders = srcPath.list();
                int len= filesAndFolders.length;
                for (int i = 0; i < len; i++) {
                    String folderOrFile = filesAndFolders[i];
                    File file = new File(srcPath, folderOrFile);
                    copyRecursive(context, file.getPath(), dstPath.getPath(),isDeleteAfterCopy);
                }
                // an empty folder is created at the destination on its own
                if(len<=0){
                    ok=FileOperations.mkdirs(context,dstPath);
                    recordResult(ok,srcPath);
                }
                // The folder's own delete is attempted once all children are handled, and only
                // when none of them failed.
                deleteSourceIfMoved(context,mFailedFiles.size()==failedBefore,srcPath,dstPath);
            } else {
                ok=copyFile(context,srcPath,dstPath,isDeleteAfterCopy);
                recordResult(ok,srcPath);
                deleteSourceIfMoved(context,ok,srcPath,dstPath);
            }
        }catch (Exception e){
            e.printStackTrace();
            ok=false;
            recordResult(ok,srcPath);
        }
    }

    /**
     * Each step is folded into ok with &=, so a failed mkdirs or createFile makes the result false
     * while the later steps still run.
     */
    private boolean copyFile(Context context,@NonNull File file, @NonNull File dstPath,boolean isDeleteAfterCopy)throws IOException {
        boolean ok=true;
        if(!dstPath.getParentFile().exists()){
            ok = FileOperations.mkdirs(context,dstPath.getParentFile());
        }
        LogUtils.logError(TAG,"mkdirs="+ok);
        if(!dstPath.exists()) {
            ok &= FileOperations.createFile(context,dstPath);
        }
        LogUtils.logError(TAG,"mkfiles="+ok);
        ok &= FileOperations.copyFile(context,false,file,dstPath,isDeleteAfterCopy);
        return ok;
    }
    private void initLists() {
        items          = new ArrayList<>();
        mIdxDuplicates = new ArrayList<>();
        mFailedFiles   = new ArrayList<>();
    }

    /**
     * Counts only the items that processItems will handle, so excluded duplicates and the overlap
     * folder do not inflate the progress total.
     */
    private void countTotalFiles() {
        ArrayList<FileItem> itemComputeSize=new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            FileItem item = items.get(i);
            if (isExcluded(i)) continue;
            itemComputeSize.add(item);
        }
        LogUtils.logError(TAG,"countTotalFiles 1="+itemComputeSize.size());
        mAllFilesCnt = FileUtils.totalItemCount(itemComputeSize);
        LogUtils.logError(TAG,"countTotalFiles 2="+mAllFilesCnt);
    }

    @Override
    protected void onProgressUpdate(File... files) {
        if (files!=null&&files.length>0){
            File file=files[0];
            LogUtils.logError(TAG,"onProgressUpdate: file"+file.getName()+"_cnt="+mDoneFilesCnt+"_tot="+mAllFilesCnt);
            // Clamps the done count and guards the divisor. Integer math then turns 3 of 8 into
            // 300/8 = 37, shown as "37%" above the file name.
            if(mDoneFilesCnt > mAllFilesCnt) mDoneFilesCnt = mAllFilesCnt;
            if(mAllFilesCnt <= 0) mAllFilesCnt = 1;
            String percent=mDoneFilesCnt*100/mAllFilesCnt+"%";
            String progress=percent+"\n"+file.getName();
            if(listener != null)
                listener.onProgress(progress,operationType);
        }
    }

    /**
     * The order matters. The overlap index is found before the duplicates because findDuplicates
     * skips it, and both must be set before countTotalFiles and processItems, which exclude them
     * through isExcluded. A lack of space stops the run before anything is touched.
     */
    @Override
    protected Void doInBackground(Void... params) {
        Context context=contextRef.get();
        if(context==null)return null;
        mIsOutOfMemory = isSpaceInsufficient();
        if(mIsOutOfMemory) return null;
        mIdxOverlapFolder = findOverlapIndex();
        LogUtils.logError(TAG,"mIdxOverlapFolder : "+mIdxOverlapFolder);
        // In REPLACE mode no duplicates are recorded, so items whose names already exist at the
        // destination are transferred rather than skipped.
        if(mReplaceMode == ReplaceMode.DO_NOT_REPLACE) {
            findDuplicates();
        } else {
            mIdxDuplicates.clear();
        }
        countTotalFiles();
        processItems(context);
        return null;
    }
    /**
     * A lack of space leads only to onCancelled. Otherwise failures are reported first, followed
     * by duplicates, then overlap, or completion when there are none of these.
     */
    @Override
    protected void onPostExecute(Void result) {
        if(mIsOutOfMemory) {
            if(listener != null)
                listener.onCancelled(operationType);
            return;
        }
        reportFailedFiles();
        // Duplicates and overlap each end the reporting early only when a listener took the
        // report.
        if (reportDuplicates()) return;
        if (reportFolderOverlap()) return;
        notifyFinished();
    }

    private void reportFailedFiles() {
        if (mFailedFiles.size() <= 0) return;
        String strFailedFiles = FileOperations.buildFileList(mFailedFiles);
        if (listener != null) {
            listener.onFailedFiles(strFailedFiles,operationType);
        }
    }

    /**
     * Completion is signalled only when there was no overlap, no duplicate and no failed file, so
     * a run with any failure never gets onCompleted or onDone.
     */
    private void notifyFinished() {
        if (hasNoConflicts() && listener != null) {
            listener.onCompleted(mAllFilesCnt, operationType);
            listener.onDone(operationType);
        }
    }

    /**
     * Builds one line per duplicate in item order, numbered from 1, such as "1. a.txt", and passes
     * the matching items alongside it. Returns true only when a listener received it.
     */
    private boolean reportDuplicates() {
        if (mIdxDuplicates.size() <= 0)
            return false;
        StringBuilder dupFilesBuilder = new StringBuilder();
        ArrayList<FileItem> duplicates = new ArrayList<>();
        int cnt = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (mIdxDuplicates.contains(i)) {
                FileItem item = items.get(i);
                LogUtils.logError(TAG, "duplicated " + i + "_" + item.getPath());
                ++cnt;
                dupFilesBuilder.append(cnt);
                dupFilesBuilder.append(". ");
                dupFilesBuilder.append(item.getName());
                dupFilesBuilder.append("\n");
                duplicates.add(item);
            }
        }
        String duplicateFilesNames = dupFilesBuilder.toString();
        if (listener != null) {
            listener.onDuplicatesFound(duplicateFilesNames, duplicates, operationType);
            return true;
        }
        return false;
    }
    private boolean reportFolderOverlap() {
        if (mIdxOverlapFolder > -1) {
            FileItem item = items.get(mIdxOverlapFolder);
            LogUtils.logError(TAG, "folder overlap " + mIdxOverlapFolder + "_" + item.getPath());
            if (listener != null) {
                listener.onFolderOverlap(item,operationType);
                return true;
            }
        }
        return false;
    }

    private boolean hasNoConflicts() {
        return (mIdxOverlapFolder == -1
                && mIdxDuplicates.size() <= 0
                && mFailedFiles.size() <= 0);
    }

    /**
     * The first request for a path records it and returns that path unchanged. A repeated request
     * appends "(1)" before the extension until no file exists, giving a.txt, then a(1).txt, then
     * a(1)(1).txt.
     */
    private File getUniqueFile(String originPath) {
        File originFile = new File(originPath);
        boolean exist=false;
        for (String path:createdPaths){
            if(originPath.equals(path)) {
                exist=true;
            }
        }
        if (!exist) {
            createdPaths.add(originPath);
            return originFile;
        }
        File newFile=new File(originPath);
        while (newFile.exists()){
            String filename = newFile.getName();
            String[] nameSplit= filename.split("\\.");
            String extension = "";
            if(nameSplit.length > 1) {
                extension = nameSplit[1];
                filename = nameSplit[0];
            }
            filename += "(1)";
            newFile = new File(originFile.getParentFile(),filename+"."+extension);
            LogUtils.logError("copying.......... "+newFile.getAbsolutePath());

        }
        return newFile;
    }

    /**
     * In paired mode an item's path is rebased by swapping its root prefix for the chosen root.
     * With sourcePath /a, destPath /b and destRootIndex 1, /a/x/y.txt goes to /b/x/y.txt as a
     * move. Otherwise the item's name is joined to targetDir and moveFiles decides whether it is a
     * move.
     */
    private void processItems(Context context) {
        mFailedFiles.clear();
        mDoneFilesCnt = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (isExcluded(i)) continue;
            FileItem item = items.get(i);
            File srcFile = new File(item.getPath());
            File outFile;
            boolean isMove=false;
            if(useSourceDestPaths) {
                String newPath = srcFile.getAbsolutePath();
                if (newPath.contains(sourcePath)) {
                    isMove= destRootIndex != 0;
                    String paths = destRootIndex==0 ? sourcePath : destPath;
                    outFile = new File(paths + newPath.replace(sourcePath, ""));
                } else { //source from dest folder
                    // An item outside sourcePath is treated as lying under destPath, and its
                    // parent folder is created before the transfer.
                    isMove= destRootIndex != 0;
                    String paths = destRootIndex==0 ? sourcePath : destPath;
                    outFile = new File(paths + newPath.replace(destPath, ""));
                    String folderPath=outFile.getParent();
                    File folderFile = new File(folderPath);
                    if(!folderFile.exists()) folderFile.mkdirs();
                }
                // An existing destination is passed through getUniqueFile to choose the path for
                // this item.
                if (outFile.exists()) {
                    outFile = getUniqueFile(outFile.getAbsolutePath());
                }
            }
            else {
                isMove=moveFiles;
                outFile = new File(targetDir.getAbsolutePath() + File.separator + item.getName());
            }
            LogUtils.logError(TAG, " copying.." + i +"  src: "+srcFile.getAbsolutePath()+" srcDir= "+srcFile.isDirectory());
            LogUtils.logError(TAG, "copying.. " + i +"  dst:"+outFile.getAbsolutePath()+" dstDir= "+outFile.isDirectory());

            if (srcFile.isDirectory()) {
                LogUtils.logError(TAG, " copy move directory ");
                // copyRecursive appends the source name itself, so it is given the destination's
                // parent rather than outFile.
                copyRecursive(context,srcFile.getAbsolutePath(),outFile.getParentFile().getAbsolutePath(),isMove);
            } else {
                LogUtils.logError(TAG, " copy move normal file ");
                boolean ok = FileOperations.copyFile(context,false,srcFile, outFile, isMove);
                recordResult(ok,srcFile);
                deleteSourceIfMoved(context,ok,srcFile, outFile);
            }
        }
    }

    /**
     * Returns early when source and destination are the same file. Otherwise a success goes to
     * applyOperation, which decides by operationType alone whether the source is removed.
     */
    private void deleteSourceIfMoved(Context context,boolean ok,File src,File dst){
        LogUtils.logError(TAG," src path: "+src.getAbsolutePath()+"  dst path: "+dst.getAbsolutePath());
        if(src.equals(dst)) return;
        if(ok){
            LogUtils.logError(TAG," delete after move "+ok);
            applyOperation(context,src);
        }
    }
    /**
     * Successes advance the progress count and publish it; failures are kept for reportFailedFiles
     * and hasNoConflicts.
     */
    private void recordResult(boolean ok,File copyFile) {
        if (ok) {
            ++mDoneFilesCnt;
            publishProgress(copyFile);
        } else {
            mFailedFiles.add(copyFile);
        }
    }

    // operation 17 only copies; operation 18 deletes the source afterwards
    private void applyOperation(Context context,File file) {
        if(operationType == 17) {
            LogUtils.logError(TAG, " action copy "+file);
        } else if(operationType == 18) {
            LogUtils.logError(TAG, " action delete move "+file);
            FileOperations.delete(context,file);
        }
        else {
            LogUtils.logError(TAG, " action wtf "+operationType+"___22___17___18___21___16");
        }
    }

    /**
     * Items skipped by both counting and transfer: the overlap folder and every recorded
     * duplicate.
     */
    private boolean isExcluded(int i) {
        return i == mIdxOverlapFolder ||
                mIdxDuplicates.contains(i);
    }

    private boolean isFirstRoot(){
        return destRootIndex==0;
    }
    /**
     * In single-folder mode, an item is a duplicate when an entry of targetDir has the same name.
     * In paired mode, its rebased path under the chosen root must exist: with sourcePath /a and
     * destPath /b, /b/x.txt under the first root is checked as /a/x.txt. The overlap item is never
     * marked, so it is excluded once, not reported twice.
     */
    private void findDuplicates() {
        mIdxDuplicates.clear();
        File[] dstFiles;
        if(useSourceDestPaths) {
            if (isFirstRoot())
                dstFiles = new File(sourcePath).listFiles();
            else
                dstFiles = new File(destPath).listFiles();
        }else {
            dstFiles = targetDir.listFiles();
            // listFiles gives null for a targetDir that cannot be read; the null check below then
            // ends the search.
            LogUtils.logError("xxx file: 111 "+targetDir.getAbsolutePath()+"___"+(dstFiles == null ? 0 : dstFiles.length));
        }
        if (dstFiles == null)
            return;
        for (int originIdx = 0; originIdx < items.size(); ++originIdx) {
            FileItem item = items.get(originIdx);
            String originName = item.getName();
            if(!useSourceDestPaths) {
                for (File dstFile : dstFiles) {
                    LogUtils.logError("xxx file: "+dstFile.getAbsolutePath()+"___"+originName);
                    if (dstFile.getName().equals(originName) && originIdx != mIdxOverlapFolder) {
                        mIdxDuplicates.add(originIdx);
                        break;
                    }
                }
            }else{
                String newPath="";
                if(isFirstRoot()){
                    newPath= item.isUnderDestPath() ? sourcePath+item.getPath().replace(destPath,"")
                            : sourcePath+item.getPath().replace(sourcePath,"");
                }else {
                    newPath =  item.isUnderDestPath() ? destPath+item.getPath().replace(destPath,"")
                            : destPath+item.getPath().replace(sourcePath,"");
                }
                File outFile = new File(newPath);
                if(outFile.exists()&&originIdx != mIdxOverlapFolder) {
                    mIdxDuplicates.add(originIdx);
                }
            }

        }
    }

    /**
     * Target /a/b/c matches the folder item /a/b through the prefix /a/b/, while a folder /a/bc
     * does not, because the separator is appended before the comparison.
     */
    private int findOverlapIndex() {
        String targetPath="";
        if(useSourceDestPaths){
            if(isFirstRoot()) targetPath=new File(sourcePath).getAbsolutePath();
            else targetPath=new File(destPath).getAbsolutePath();
        }else {
            targetPath=targetDir.getAbsolutePath();
        }
        for (int idx = 0; idx < items.size(); ++idx) {
            FileItem item = items.get(idx);
            String itemPath = item.getPath();
            // A folder overlaps when the target is the folder itself or lies under it. Only the first match is returned.
            if (item.isDirectory() && (targetPath.equals(itemPath) || targetPath.startsWith(itemPath + File.separator))) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Compares the total size of all items, including those later excluded, with the usable space
     * at the destination root.
     */
    private boolean isSpaceInsufficient() {
        long spaceRequired = FileUtils.totalSize(items);
        if(useSourceDestPaths) {
            File file;
            if(destRootIndex==0) file=new File(sourcePath);
            else file=new File(destPath);
            return file.getUsableSpace() < spaceRequired;
        }else {
            return targetDir.getUsableSpace() < spaceRequired;
        }

    }

    public FileTransferTask setReplaceMode(ReplaceMode replaceMode) {
        mReplaceMode = replaceMode;
        return this;
    }

    public FileTransferTask setListener(FileTransferListener listener) {
        this.listener = listener;
        return this;
    }
}
