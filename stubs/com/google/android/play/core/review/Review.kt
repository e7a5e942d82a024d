// Stand-in for Play In-App Review (com.google.android.play:review), which no registry here serves:
// a review flow that is always offered and ends at once, as Play's does when it shows no dialog.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    /**
     * Always succeeds here, whereas Play's request task can fail.
     */
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> = Tasks.forResult(null)
}

object ReviewManagerFactory {
    fun create(context: Context) = ReviewManager()
}
