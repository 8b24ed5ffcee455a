/*
 * A value type without fields: any two instances are equal, and the text form always shows a null
 * channel and message.
 */
package app.model;

public final class ChannelMessage {
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ChannelMessage;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public final String toString() {
        return "ChannelMessage(channel=null, message=null)";
    }
}
