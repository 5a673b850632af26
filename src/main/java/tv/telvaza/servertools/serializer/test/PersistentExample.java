/*
 * A persistent model whose name setter calls the inherited changed() while the score setter does
 * not. The transient field stays out of the serialized form, so rebuildTransients puts it back to
 * 10.
 */
package tv.telvaza.servertools.serializer.test;

import tv.telvaza.servertools.serializer.Changeable;
import tv.telvaza.servertools.serializer.Persistent;
import tv.telvaza.servertools.serializer.PersistentType;

@Persistent(type = PersistentType.onChange)
public class PersistentExample extends Changeable {
    private static final long serialVersionUID = 9194690061408724711L;

    private String name;
    private int score;

    // this is a transient field which is not serialized to the file.
    private transient int notValuableField = 10;

    /**
     * Field initializers do not run when Java deserialization restores an object, so without this
     * call the transient field would read 0 after loading.
     */
    public void rebuildTransients() {
        notValuableField = 10;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        changed();
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNotValuableField() {
        return notValuableField;
    }

    public void setNotValuableField(int notValuableField) {
        this.notValuableField = notValuableField;
    }

    @Override
    public String toString() {
        return "PersistentExample [name=" + name + ", score=" + score + ", notValuableField=" + notValuableField + "]";
    }
}
