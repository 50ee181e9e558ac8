package com.pspdfkit.framework;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionSender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Defines a contract for implementing an action executor. */
public interface ActionExecutor<T extends Action> {
  /**
   * Executes (if possible) the given action.
   *
   * @param action The action to execute.
   * @param actionSender The object that sent the action.
   * @return true if action was executed successfully.
   */
  boolean executeAction(@NotNull final T action, @Nullable final ActionSender actionSender);
}
