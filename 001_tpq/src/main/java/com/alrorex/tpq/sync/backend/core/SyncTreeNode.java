/*
 * Holds one file or folder of the sync tree with three views of it: meta values as the comparison
 * baseline, local file system values and server values. getLocalSyncStatus and getRemoteSyncStatus
 * derive a status by comparing the local and remote values against the meta values.
 * updateFromRemote copies the server values in from another node. Numeric fields start at -1,
 * meaning no value. syncAction holds the chosen action and syncActionResult its outcome, which
 * SyncTreeNodeStatusCallback sets.
 */
package com.alrorex.tpq.sync.backend.core;

/**
* Knotenklasse für den SyncTree
*/
public class SyncTreeNode implements ISyncItemStatus {
    
    public static enum SyncAction {
        INFO,
        DOWNLOAD,
        UPLOAD,
        LOCAL_DELETE,
        LOCAL_CONFLICT,
        LOCAL_RENAME
    }
    
    public static enum SyncStatus {
        INFO,
        MISSING,
        MODIFIED,
        EXISTING,
        LOCAL_NEW,
        LOCAL_RENAMED
    }
    
    /**
     * When set, both status methods return INFO, whatever the other fields hold.
     */
    protected boolean isInfoItem;
    protected String path;
    protected String name;
    protected boolean isFolder;
    protected boolean isSyncRootFolder; //Root Knoten des Synchronisationsbaumes
    /**
     * -1 marks a missing meta entry; getLocalSyncStatus reports LOCAL_NEW when metaFileLength is
     * negative.
     */
    protected long metaLastModified = -1;
    protected long metaFileLength = -1;
    protected String metaChecksum;
    //ID in der lokalen DB
    protected long localNodeId;
    /**
     * A negative localFileLength means the file is absent locally, and getLocalSyncStatus then
     * returns MISSING.
     */
    protected long localLastModified = -1;
    protected long localFileLength = -1;
    protected String localChecksum;
    protected long remoteLastModified = -1;
    protected long remoteFileLength = -1;
    protected boolean remoteExisting;
    protected boolean remoteReadable;
    protected boolean remoteWritable;
    /**
     * Null makes getRemoteSyncStatus report MISSING, even when remoteExisting is true.
     */
    protected String remoteChecksum;
    protected long remoteNodeId; //Node ID auf der Gegenstelle
    protected boolean remoteFolder;
    /**
     * When non-null, getLocalSyncStatus reports LOCAL_RENAMED before it compares size or time.
     */
    protected String oldPath; //Alter pfad
    protected SyncAction syncAction;
    protected ISyncTreeNodeStatusCallback.SyncTreeNodeStatus syncActionResult;
    protected SyncTreeNode parent;
    //Meldung der Exception beim Verarbeiten der Aktion
    private String exception;
    

    /**
     * Liefert den parent Pfad
     */
    public String getParentPath() {
        // An empty path has no parent and returns null. A path without '/' is at top level and
        // returns "". Otherwise the method returns everything before the last '/', so "a/b/c.txt"
        // gives "a/b". A null path throws NullPointerException.
        if (this.path.length() == 0) {
            return null;
        }
        
        int splitPos = this.path.lastIndexOf('/');
        if (splitPos < 0) {
            return "";
        }
        
        return this.path.substring(0, splitPos);
    }
    
    
    /**
     * Runs its checks in a fixed order and the first hit wins: info item, no local length
     * (MISSING), no meta length (LOCAL_NEW), a recorded oldPath, then a size or timestamp that
     * differs from meta. Checksums are not consulted. Example: local length 120 against meta
     * length 100 gives MODIFIED; equal lengths and local time 1000 against meta time 1000 give
     * EXISTING.
     */
    public SyncTreeNode.SyncStatus getLocalSyncStatus() { 
        if (this.isInfoItem) {
            return SyncTreeNode.SyncStatus.INFO;
        }
        
        if (this.localFileLength < 0) {
            return SyncTreeNode.SyncStatus.MISSING;
        }
                
        if (this.metaFileLength < 0) {
            return SyncTreeNode.SyncStatus.LOCAL_NEW;
        }
        
        if (this.oldPath != null) {
            return SyncTreeNode.SyncStatus.LOCAL_RENAMED;
        }
        
        if (this.localFileLength != this.metaFileLength || this.localLastModified != this.metaLastModified) {
            return SyncTreeNode.SyncStatus.MODIFIED;
        }
        
        return SyncTreeNode.SyncStatus.EXISTING;
    }
    
    /**
     * Liefert den Synchronisationsstatus der Gegenstelle
     */
    public SyncTreeNode.SyncStatus getRemoteSyncStatus() {
        if (this.isInfoItem) {
            return SyncTreeNode.SyncStatus.INFO;
        }
        
        // Only the checksum decides presence; remoteExisting and remoteFileLength are not read
        // here.
        if (this.remoteChecksum == null) {
            return SyncTreeNode.SyncStatus.MISSING;
        }
                
        // A folder with any remote checksum counts as EXISTING. For a file, a null metaChecksum
        // never equals a non-null remote checksum, so that file reads as MODIFIED.
        if (!this.isFolder) {
            if (!this.remoteChecksum.equals(this.metaChecksum)) {
                return SyncTreeNode.SyncStatus.MODIFIED;
            }
        }
        
        return SyncTreeNode.SyncStatus.EXISTING;
    }

 
    /**
     * Aktualisiert den Knoten mit den übergebenen Informationen vom Server
     */
    public void updateFromRemote(SyncTreeNode remoteNode) {
        // A null node leaves this node unchanged.
        if (remoteNode == null) {
            return;
        }
        
        // Copies only the server-side fields and the remote node id. Path, name, meta and local
        // values, oldPath and the chosen action keep their current values.
        this.remoteLastModified = remoteNode.remoteLastModified;
        this.remoteFileLength = remoteNode.remoteFileLength;
        this.remoteExisting = remoteNode.remoteExisting;
        this.remoteReadable = remoteNode.remoteReadable;
        this.remoteWritable = remoteNode.remoteWritable;
        this.remoteChecksum = remoteNode.remoteChecksum;
        this.remoteFolder = remoteNode.remoteFolder;
        this.remoteNodeId = remoteNode.remoteNodeId;
    }

    public void setIsInfoItem(boolean isInfo) {
        isInfoItem = isInfo;
    }
    
    
    public String toString() {
        // Folders get a trailing '/', so "docs" prints as "docs/"; the callback's log lines use
        // this form.
        return this.isFolder? this.path + "/" : this.path;
    }


    public boolean isFolder() {
        return this.isFolder;
    }


    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }


    public String getPath() {
        return this.path;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public String getName() {
        return this.name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public long getMetaLastModified() {
        return this.metaLastModified;
    }

    public void setMetaLastModified(long metaLastModified) {
        this.metaLastModified = metaLastModified;
    }


    public long getMetaFileLength() {
        return this.metaFileLength;
    }

    public void setMetaFileLength(long metaFileLength) {
        this.metaFileLength = metaFileLength;
    }

    public String getMetaChecksum() {
        return this.metaChecksum;
    }

    public void setMetaChecksum(String metaChecksum) {
        this.metaChecksum = metaChecksum;
    }

    public long getLocalLastModified() {
        return this.localLastModified;
    }

    public void setLocalLastModified(long localLastModified) {
        this.localLastModified = localLastModified;
    }

    public long getLocalFileLength() {
        return this.localFileLength;
    }

    public void setLocalFileLength(long localFileLength) {
        this.localFileLength = localFileLength;
    }

    public long getLocalNodeId() {
        return this.localNodeId;
    }

    public void setLocalNodeId(long localNodeId) {
        this.localNodeId = localNodeId;
    }


    public long getRemoteLastModified() {
        return this.remoteLastModified;
    }


    public void setRemoteLastModified(long remoteLastModified) {
        this.remoteLastModified = remoteLastModified;
    }


    public long getRemoteFileLength() {
        return this.remoteFileLength;
    }


    public void setRemoteFileLength(long remoteFileLength) {
        this.remoteFileLength = remoteFileLength;
    }

    public String getRemoteChecksum() {
        return this.remoteChecksum;
    }
    
    public void setRemoteChecksum(String remoteChecksum) {
        this.remoteChecksum = remoteChecksum;
    }


    public long getRemoteNodeId() {
        return this.remoteNodeId;
    }


    public void setRemoteNodeId(long remoteNodeId) {
        this.remoteNodeId = remoteNodeId;
    }


    public boolean isRemoteReadable() {
        return this.remoteReadable;
    }


    public void setRemoteReadable(boolean remoteReadable) {
        this.remoteReadable = remoteReadable;
    }


    public boolean isRemoteWritable() {
        return this.remoteWritable;
    }


    public void setRemoteWritable(boolean remoteWritable) {
        this.remoteWritable = remoteWritable;
    }


    public boolean isRemoteExisting() {
        return this.remoteExisting;
    }


    public void setRemoteExisting(boolean remoteExisting) {
        this.remoteExisting = remoteExisting;
    }


    public SyncTreeNode.SyncAction getSyncAction() {
        return this.syncAction;
    }


    public void setSyncAction(SyncTreeNode.SyncAction syncAction) {
        this.syncAction = syncAction;
    }


    public boolean isSyncRootFolder() {
        return this.isSyncRootFolder;
    }


    public void setIsSyncRootFolder(boolean isSyncRootFolder) {
        this.isSyncRootFolder = isSyncRootFolder;
    }


    public SyncTreeNode getParent() {
        return this.parent;
    }


    public void setParent(SyncTreeNode parent) {
        this.parent = parent;
    }


    public String getLocalChecksum() {
        return this.localChecksum;
    }


    public void setLocalChecksum(String localChecksum) {
        this.localChecksum = localChecksum;
    }


    public void setRemoteFolder(boolean isRemoteFolder) {
        this.remoteFolder = isRemoteFolder;
    }
    
    public boolean isRemoteFolder() {
        return this.remoteFolder;
    }


    public ISyncTreeNodeStatusCallback.SyncTreeNodeStatus getSyncActionResult() {
        return this.syncActionResult;
    }


    public void setSyncActionResult(ISyncTreeNodeStatusCallback.SyncTreeNodeStatus syncActionResult) {
        // SyncTreeNodeStatusCallback writes this once the node's action has finished.
        this.syncActionResult = syncActionResult;
    }


    public boolean isInfoItem() {
        return this.isInfoItem;
    }


    public String getException() {
        return this.exception;
    }


    public void setException(String exception) {
        this.exception = exception;
    }


    public String getOldPath() {
        return this.oldPath;
    }


    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }


}
