/*
 * Runs a POST to the given URL with appName, UUID and the caller's pairs, and passes the reply to
 * a ForwardingCallback built on this task.
 */
package jp.obdeTia;

import jp.obdeTia.util.HttpPostTask;

class PostRequestTask implements Runnable {
    final AdRequestController owner;
    private final String url;
    private final String[] params;

    PostRequestTask(AdRequestController adRequestController, String url, String[] params) {
        this.owner = adRequestController;
        this.url = url;
        this.params = params;
    }

    public void run() {
        ForwardingCallback callback = new ForwardingCallback(this);
        HttpPostTask request = new HttpPostTask(this.owner.host.activity, this.url, callback, false);
        request.addParam("appName", this.owner.host.config.appName);
        request.addParam("UUID", this.owner.host.uuid);
        // params holds key/value pairs one after the other
        for (int i = 0; i < this.params.length; i += 2) {
            DebugLog.log(this.owner.requestTag, this.params[i] + "=" + this.params[i + 1]);
            request.addParam(this.params[i], this.params[i + 1]);
        }
        request.execute();
    }
}
