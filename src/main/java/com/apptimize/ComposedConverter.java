package com.apptimize;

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

  @Override
  public T convert(R r) {
    return outer.convert(inner.convert(r));
  }

  @Override
  public R convertBack(T t) {
    return inner.convertBack(outer.convertBack(t));
  }

  @Override
  public Class<? extends T> getTargetType() {
    return outer.getTargetType();
  }

  @Override
  public Class<R> getSourceType() {
    return inner.getSourceType();
  }

}
