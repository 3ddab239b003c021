package app.component.resolve;

import app.util.ApplicationProvider;

import android.content.Context;

/**
 * Application access plus the strict and enabled switches a resolver reads.
 */
public interface Config extends ApplicationProvider {

  /**
   * Interface field, so it is implicitly a static final constant.
   */
  int level = 0;

  boolean isStrict();

  boolean isEnabled();

  /**
   * The context intents are built with: the application.
   */
  default Context getContext() { return getApplication(); }
}
