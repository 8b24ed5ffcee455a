/*
 * Member scope for a function-type class descriptor whose declared functions are one invoke
 * descriptor, non-suspending for the Function kind and suspending for SuspendFunction, and none
 * for any other kind. GivenFunctionsMemberScope builds the scope from that list, using the storage
 * manager it is given.
 */
package functions

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor.Factory as InvokeDescriptorFactory
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

internal class FunctionsMemberScope(storageManager: StorageManager, containingClass: FunctionClassDescriptor) : GivenFunctionsMemberScope(storageManager, containingClass) {

    override fun computeDeclaredFunctions(): List<FunctionDescriptor> =
            when ((containingClass as FunctionClassDescriptor).functionKind) {
                FunctionClassKind.Function -> listOf(InvokeDescriptorFactory.create(containingClass as FunctionClassDescriptor, false))
                FunctionClassKind.SuspendFunction -> listOf(InvokeDescriptorFactory.create(containingClass as FunctionClassDescriptor, true))
                else -> emptyList()
            }

}
