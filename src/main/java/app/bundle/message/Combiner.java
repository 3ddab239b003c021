/*
 * Merges two time-marked callback triples into one. The result has the second mark's time, this
 * combiner's transform as callback and no Runnable. Its tag is this combiner's tag, or the first
 * mark's tag when that is null.
 */
package app.bundle.message;

import app.util.FixedValue;
import app.util.TimeMark;

import java.util.function.BiFunction;

import kotlin.Triple;
import kotlin.jvm.functions.Function3;

public final class Combiner<T, U> implements BiFunction<TimeMark<Triple<T, U, String>>,
    TimeMark<Triple<T, U, String>>, TimeMark<Triple<T, U, String>>> {
  public final Function3 transform;
  public final String tag;

  @Override
  public TimeMark<Triple<T, U, String>> apply(TimeMark<Triple<T, U, String>> first,
                                              TimeMark<Triple<T, U, String>> second) {
    String tag = this.tag;
    // The first mark is read only here, so a null first mark is accepted whenever a tag was given.
    if (tag == null) {
      Triple<T, U, String> value = first.getValue();
      tag = (value != null ? value.getThird() : null);
    }
    return new FixedValue(second.getMillis(), new Triple(this.transform, null, tag));
  }

  public Combiner(Function3 transform, String tag) {
    this.transform = transform;
    this.tag = tag;
  }
}
