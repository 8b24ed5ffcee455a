/*
 * Groups the class, list and map structure kinds as nested final subclasses, each with one shared
 * instance built when it is first loaded.
 */
package serial.descriptor;

public abstract class StructureKind extends SerialKind {

    /**
     * The int argument is ignored, and each of the three subclasses passes 0.
     */
    public StructureKind(int i) {}

    public static final class ClassKind extends StructureKind {

        public static final ClassKind instance;

        static 
        {
            instance = new ClassKind();
        }

        public ClassKind() {
            super(0);
        }

    }


    public static final class ListKind extends StructureKind {

        public static final ListKind instance;

        static
        {
            instance = new ListKind();
        }

        public ListKind() {
            super(0);
        }

    }


    public static final class MapKind extends StructureKind {

        public static final MapKind instance;

        static {
            instance = new MapKind();
        }

        public MapKind() {
            super(0);
        }
    }
}
