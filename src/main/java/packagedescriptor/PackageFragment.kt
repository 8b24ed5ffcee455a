package packagedescriptor

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationsImpl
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
    private val fqName: FqName
) : LibraryMediaItem(module, AnnotationsImpl(emptyList()), fqName.shortName(), SourceElement.NO_SOURCE), PackageFragmentDescriptor {
    // The shaded descriptor classes carry no Kotlin metadata: their properties are Java getters and
    // Annotations.EMPTY is out of reach, so the fragment gets an empty AnnotationsImpl
    final override fun getFqName(): FqName = fqName

    /**
     * This always reports no source, whatever source the superclass was given.
     */
    override fun getSource(): SourceElement = SourceElement.NO_SOURCE

    final override fun <R, D> accept(visitor: DeclarationDescriptorVisitor<R, D>, data: D): R = visitor.visitPackageFragmentDescriptor(this, data)

    override fun toString(): String = "package $fqName"

    /**
     * The cast throws a ClassCastException if the containing declaration is not a
     * ModuleDescriptor.
     */
    final override fun getContainingDeclaration(): ModuleDescriptor = super.getContainingDeclaration() as ModuleDescriptor
}
