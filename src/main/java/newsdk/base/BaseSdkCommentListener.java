/*
 * Completion callback for the Google Play in-app comment flow started from BaseSdkCommentTask; it
 * logs one fixed line on every completion without checking whether the task succeeded.
 */
package newsdk.base;

import android.util.Log;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * 谷歌商城发表App内评论listener
 */
class BaseSdkCommentListener implements OnCompleteListener<Void> {
    final BaseSdkCommentTask outer;
    BaseSdkCommentListener(BaseSdkCommentTask outer) {
        this.outer=outer;
    }
    @Override
    public void onComplete(Task<Void> task) {
        Log.i(BaseSdk.TAG, "showInAppComment: isSuccessful" );
    }
}
