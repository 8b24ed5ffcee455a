// Stands in for the Zendesk SDK's ZendeskCallback (com.zendesk:support, not served).
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
