/*
 * Maps each element from the wrapped iterator, handed to the base class, through the stored
 * Transformer whenever transform is called.
 */
package app.common;

import java.util.Iterator;

class TransformingIterator<T, R> extends AbstractTransformIterator<T, R> {
  public final Transformer<T, R> transformer;

  
  public TransformingIterator(Iterator<? extends T> iterator, Transformer<T, R> transformer) {
    super(iterator);
    this.transformer = transformer;
  }

  @Override
  public final R transform(T elem) {
    return transformer.apply(elem);
  }
}
