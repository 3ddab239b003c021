/*
 * Joins Action with LevelBounds, so one callback type carries results and min/max bounds.
 */
package app.client.core;

import app.log.LevelBounds;

import io.renbeza.client.Action;

public interface ResultAction<R> extends Action<R>, LevelBounds {
}
