/*
 * Iterator whose hasNext may suspend, while next does not.
 */
package iterators

interface SuspendingIterator<E> {

    suspend fun hasNext(): Boolean
    fun next(): E

}
