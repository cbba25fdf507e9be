package unnamed;

import java.util.Vector;

/**
 * The shared FIFO of events. code holds the event code and values its data: 3 a mover bumped a
 * solid object, 4 a mover met a trigger, 5 a mover changed tile, 128 the player used an object,
 * 130 the stage-35 boss is worn down.
 */
public final class EventQueue {
    private static EventQueue instance;
    private final Vector events = new Vector();

    public static EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public final void enqueue(TaggedValues event) {
        this.events.addElement(event);
    }

    public final void enqueue(int code, Object o) {
        this.enqueue(new TaggedValues(code, new Object[]{o}));
    }

    /**
     * Takes the oldest event, or null when the queue is empty.
     */
    public final TaggedValues dequeue() {
        if (this.events.isEmpty()) {
            return null;
        }
        TaggedValues event = (TaggedValues) this.events.firstElement();
        this.events.removeElementAt(0);
        return event;
    }
}
