package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Stack;

public final class Folder {
    /**
     * Shared navigation stack; the top entry is the folder currently shown.
     */
    public static Stack<Folder> history = new Stack<>();
    @SerializedName("id")
    private long entityId;
    @SerializedName("name")
    private String name;

    public Folder(long entityId, String name) {
        this.entityId = entityId;
        this.name = name;
    }

    public final long getEntityId() {
        return entityId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public static final class Current {
        public static long getCurrentId() {
            // 0 stands for the root when the stack is empty.
            return Folder.history.empty() ? 0L : Folder.history.peek().getEntityId();
        }
    }
}
