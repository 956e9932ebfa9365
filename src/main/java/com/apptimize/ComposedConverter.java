/*
 * Chains two bidirectional converters into one that maps R to T by way of an intermediate type S.
 */
package com.apptimize;

import org.json.JSONException;

public class ComposedConverter<R,S,T> implements BidirectionalConverter<R,T> {
  private BidirectionalConverter<S,T> outer;
  private BidirectionalConverter<R,S> inner;

  private ComposedConverter(BidirectionalConverter<S, T> outer, BidirectionalConverter<R, S> inner) {
    this.outer = outer;
    this.inner = inner;
  }

  public static <R,S,T> ComposedConverter<R,S,T> compose(BidirectionalConverter<S,T> outer, BidirectionalConverter<R,S> inner) {
    return new ComposedConverter<R,S,T>(outer,inner);
  }

  /**
   * Forward conversion runs inner first and then outer, R to S to T.
   */
  @Override
  public T toTarget(R r) throws JSONException {
    return outer.toTarget(inner.toTarget(r));
  }

  /**
   * Backward conversion undoes the steps in reverse order, T to S to R, so a round trip passes
   * through each converter once in each direction.
   */
  @Override
  public R toSource(T t) throws JSONException {
    return inner.toSource(outer.toSource(t));
  }

  /**
   * The target class comes from the outer converter and the source class from the inner one,
   * matching the two ends of the chain.
   */
  @Override
  public Class<? extends T> getTargetClass() {
    return outer.getTargetClass();
  }

  @Override
  public Class<R> getSourceClass() {
    return inner.getSourceClass();
  }

}
