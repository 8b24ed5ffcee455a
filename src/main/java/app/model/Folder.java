/*
 * Models a folder by id and name and holds a static stack of folders shared by all callers, whose
 * top counts as the current folder. find rebuilds a folder from a JSON children listing, and
 * create hands the work to a request helper.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Stack;

public final class Folder {
    public static Stack<Folder> stack = new Stack<>();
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

    /**
     * The folder [id] among the folders of a children listing, or null when it is not there.
     */
    public static Folder find(JSONArray folders, long id) {
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            // optLong gives 0 for a missing or non-numeric id, so asking for id 0 matches the
            // first entry without one.
            if (folder != null && folder.optLong("id") == id) {
                return new Folder(id, folder.optString("name"));
            }
        }
        return null;
    }

    /**
     * Creates the folder [name] inside the folder [parentId] (0 for the top level).
     */
    public static void create(Fragment fragment, String name, long parentId, String dataKey) {
        FolderRequestsKt.createFolder(fragment, name, parentId, dataKey);
    }

    public static long currentFolderId() {
        return Current.getCurrentId();
    }

    public static final class Current {
        public static long getCurrentId() {
            // An empty stack yields 0, the same id that create takes for the top level.
            return Folder.stack.empty() ? 0L : Folder.stack.peek().getEntityId();
        }
    }
}
