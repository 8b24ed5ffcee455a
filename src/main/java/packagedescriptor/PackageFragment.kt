package packagedescriptor

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorVisitor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.impl.DeclarationDescriptorNonRootImpl as LibraryMediaItem
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * A package fragment has no source element of its own, and visitors see it as a package fragment
 * descriptor.
 */
abstract class PackageFragment(
    module: ModuleDescriptor,
    final override val fqName: FqName
) : LibraryMediaItem(module, Annotations.EMPTY, fqName.shortName(), SourceElement.NO_SOURCE), PackageFragmentDescriptor {
    /**
     * This always reports no source, whatever source the superclass was given.
     */
    override val source: SourceElement
        get() = SourceElement.NO_SOURCE

    final override fun <R, D> accept(visitor: DeclarationDescriptorVisitor<R, D>, data: D): R = visitor.visitPackageFragmentDescriptor(this, data)

    override fun toString(): String = "package $fqName"

    /**
     * The cast throws a ClassCastException if the containing declaration is not a
     * ModuleDescriptor.
     */
    final override fun getContainingDeclaration(): ModuleDescriptor = super.getContainingDeclaration() as ModuleDescriptor
}
