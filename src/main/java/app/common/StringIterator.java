/*
 * Read-only iterator over a StringSource's items, delegating each call to that collection's own
 * iterator.
 */
package app.common;

import java.util.Iterator;

class StringIterator implements Iterator<String> {
  public final Iterator<String> items;

  
  public StringIterator(StringSource src) {
    items = src.items.iterator();
  }

  
  @Override
  public final boolean hasNext() {
    return items.hasNext();
  }

  
  @Override
  public final String next() {
    return items.next();
  }

  
  /**
   * remove always throws, so the source cannot be changed through here.
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
