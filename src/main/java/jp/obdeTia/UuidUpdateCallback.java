/*
 * Handles the server reply to a UUID update. Only the exact response "1" counts as success, and
 * then the raw id becomes the local player id through normalizeUuid, which rewrites shared
 * preferences and the UUID file. Any other reply, and any failure, leave the current id unchanged.
 * Debug users see both ids in a dialog on success and on failure.
 */
package jp.obdeTia;

import jp.obdeTia.util.ResponseHandler;

class UuidUpdateCallback extends ResponseHandler {
    final UuidUpdateTask owner;
    private final String newUuid;
    private final String savedUuid;


    UuidUpdateCallback(UuidUpdateTask task, String newUuid, String savedUuid) {
        this.owner = task;
        this.newUuid = newUuid;
        this.savedUuid = savedUuid;
    }

    @Override
    public void onSuccess(String response) {
        DebugLog.log("update ok= ", response);
        if(response != null && response.length() != 0 && response.equals("1")) {
            if(GameSettings.debugUser) {
                this.owner.owner.dataManager.showDialogMessage(this.owner.owner.uuid, "作成OK " + this.newUuid + "  " + this.savedUuid);
            }

            this.owner.owner.normalizeUuid(this.savedUuid);
        }

    }

    @Override
    public void onFailure(String response) {
        DebugLog.log("update failed= ", response);
        if(GameSettings.debugUser) {
            this.owner.owner.dataManager.showDialogMessage(this.owner.owner.uuid, "作成NG " + this.newUuid + "  " + this.savedUuid);
        }

    }
}
