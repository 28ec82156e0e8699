package jp.obdeTia;

import jp.obdeTia.http.ResponseCallback;

class ForwardingCallback extends ResponseCallback {
    final PostRequestTask owner;
    ForwardingCallback(PostRequestTask parent) {
        this.owner = parent;
    }

    @Override
    public void onSuccess(String body) {
        this.owner.owner.handleResponse(body);
    }

    @Override
    public void onError(String reason) {
        this.owner.owner.logMiss(reason);
    }
}
