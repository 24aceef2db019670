package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task: one that is already complete with its result, so a
 * listener added to it is called at once.
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // A null result counts as failure here, unlike the real Task.
        return result != null;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
