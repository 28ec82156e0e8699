/*
 * Posts the app name, the current id as UUID and the proposed encoded id as UUID_NEW to the
 * server. The reply goes to a UuidUpdateCallback, which also carries the raw id so it can be
 * stored on success.
 */
package jp.obdeTia;

import jp.obdeTia.util.HttpPostTask;

class UuidUpdateTask implements Runnable {
   final GameManager owner;
   private final String newUuid;
   private final String savedUuid;


   UuidUpdateTask(GameManager manager, String newUuid, String savedUuid) {
      this.owner = manager;
      this.newUuid = newUuid;
      this.savedUuid = savedUuid;
   }

   @Override
   public void run() {
      UuidUpdateCallback callback = new UuidUpdateCallback(this, this.newUuid, this.savedUuid);
      HttpPostTask request = new HttpPostTask(owner.activity, "http://api.game-server.example/php/playerUUIDUPDATE.php", callback, false);
      request.addParam("appName", owner.config.appName);
      request.addParam("UUID", owner.uuid);
      request.addParam("UUID_NEW", this.newUuid);
      request.execute();
   }
}
