/*
 * Runs a depth-first walk over callable member descriptors and stores in the shared ref the first
 * node, in post-order, that passes the predicate. Once the ref is set, beforeChildren returns
 * false so no more subtrees are entered, and result() reads the same ref.
 */
package app.descriptors

import kotlin.reflect.jvm.internal.impl.utils.DFS
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

class FirstMatchingDescriptorFinder(
  private val result: Ref.ObjectRef<CallableMemberDescriptor?>,
  private val predicate: (CallableMemberDescriptor) -> Boolean
) :
  DFS.AbstractNodeHandler<CallableMemberDescriptor, CallableMemberDescriptor?>() {
  override fun afterChildren(current: CallableMemberDescriptor) {
    // Post-order means a matching descendant is recorded before its ancestor is tested, and the
    // null check keeps that first match.
    if (result.element == null && predicate(current)) {
      result.element = current
    }
  }

  override fun beforeChildren(current: CallableMemberDescriptor): Boolean = result.element == null

  override fun result(): CallableMemberDescriptor? = result.element
}
