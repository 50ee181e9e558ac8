/*
 * Runs hide actions for a document view by loading the action's annotations asynchronously and
 * handing them to a HideActionSubscriber on the main thread.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.framework.views.document.DocumentView

import io.reactivex.android.schedulers.AndroidSchedulers

class HideActionExecutor (private val documentView : DocumentView) : ActionExecutor<Action> {

    override fun executeAction ( action : Action, sender : ActionSender? ) : Boolean {
        val hideAction = action as HideAction
        // Without a document nothing is loaded and false is returned; true only means loading was
        // started.
        val document = documentView.document ?: return false
        hideAction.getAnnotationsAsync ( document )
            .observeOn ( AndroidSchedulers.mainThread ( ) )
            .subscribe ( HideActionSubscriber ( this , hideAction ) , SubscribeErrorHandler )
        return true
    }
}
