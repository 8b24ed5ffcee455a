/*
 * Defines the primitive serial kinds as nine nested final subclasses, one each for boolean, byte,
 * char, short, int, long, float, double and string. Each exposes one shared instance, built in its
 * static initializer when the nested class is first loaded. Their text form and hash come from
 * SerialKind, so each kind prints as its simple class name, such as IntKind. Equality stays object
 * identity, so code that compares kinds relies on everyone using the shared instances.
 */
package serial.descriptor;

public abstract class PrimitiveKind extends SerialKind
{

    public static final class BooleanKind extends PrimitiveKind
    {

        /**
         * The implicit constructor is public, so new BooleanKind() still creates a separate
         * instance that does not equal this one.
         */
        public static final BooleanKind instance;

        static 
        {
            instance = new BooleanKind();
        }
    }


    public static final class ByteKind extends PrimitiveKind
    {

        public static final ByteKind instance;

        static 
        {
            instance = new ByteKind();
        }
    }


    public static final class CharKind extends PrimitiveKind
    {

        public static final CharKind instance;

        static 
        {
            instance = new CharKind();
        }
    }


    public static final class ShortKind extends PrimitiveKind
    {

        public static final ShortKind instance;

        static 
        {
            instance = new ShortKind();
        }
    }


    public static final class IntKind extends PrimitiveKind
    {

        public static final IntKind instance;

        static 
        {
            instance = new IntKind();
        }
    }


    public static final class LongKind extends PrimitiveKind
    {

        public static final LongKind instance;

        static 
        {
            instance = new LongKind();
        }
    }


    public static final class FloatKind extends PrimitiveKind
    {

        public static final FloatKind instance;

        static 
        {
            instance = new FloatKind();
        }
    }


    public static final class DoubleKind extends PrimitiveKind
    {

        public static final DoubleKind instance;

        static 
        {
            instance = new DoubleKind();
        }
    }


    /**
     * StringKind sits among the primitives and prints as StringKind.
     */
    public static final class StringKind extends PrimitiveKind
    {

        public static final StringKind instance;

        static 
        {
            instance = new StringKind();
        }
    }

}
