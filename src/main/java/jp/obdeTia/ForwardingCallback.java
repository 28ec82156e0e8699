/*
 * Forwards a POST reply to the PostRequestTask's owner. A body goes to handleResponse, and a
 * failure reason goes to logMiss through onError, which callers may also invoke directly.
 */
package jp.obdeTia;

import jp.obdeTia.util.ResponseHandler;

class ForwardingCallback extends ResponseHandler {
    final PostRequestTask owner;
    ForwardingCallback(PostRequestTask parent) {
        this.owner = parent;
    }

    @Override
    public void onSuccess(String body) {
        this.owner.owner.handleResponse(body);
    }

    @Override
    public void onFailure(String reason) {
        onError(reason);
    }

    public void onError(String reason) {
        this.owner.owner.logMiss(reason);
    }
}
