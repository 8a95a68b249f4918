/*
 * Keeps a tree of notes in a static, lock-guarded map from long handles to Node records. Each
 * MyNote wrapper holds only a handle, so its accessors go through private MyNote* methods that
 * look the handle up and read or write that Node. Structure changes (attach, attachNear, free,
 * copyNodeTree, MyNoteSetChildList) edit the child's parent field and the parent's ordered
 * children list under the same lock. Extra attributes such as icons, colors, tags, codewords and
 * repeat days are keys of a JSON object serialized into each node's map string. The static paste
 * helpers copy or merge a buffer subtree into a target tree by id, update shared
 * copied/created/updated counters and collect notes with live reminders into a caller's list.
 */
package ru.mitabex.mytreenotes;

import android.content.Context;
import android.widget.Toast;

import androidx.core.util.PatternsCompat;

import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each wrapper only names a registry entry, so several wrappers can share one handle and a change
 * made through any of them is seen by all; equals and hashCode compare handles for the same
 * reason.
 */
public class MyNote {

    /**
     * The notes themselves, kept by handle (the "pointer" of the wrappers). Handle 0 is no note;
     * unknown handles read as empty notes and are ignored by setters.
     */
    private static final class Node {
        /**
         * Handle of the parent, or 0 for none; it may also name a handle that has since been
         * freed, which MyNoteGetParent reports as 0.
         */
        long parent;
        /**
         * Ordered child handles; the order here is the order getChildren returns. attach removes a
         * child from its old parent's list before adding it, so a child moved that way sits in one
         * list only.
         */
        final ArrayList<Long> children = new ArrayList<>();
        /**
         * The string fields start empty and the setters pass values through str(), so readers get
         * "" rather than null.
         */
        String id = "", title = "", value = "", keyword = "", map = "";
        /**
         * Raw millisecond values as stored; getReminderDate rounds reminderDate to the start of
         * its day only when read through the public getter.
         */
        long date, reminderDate, reminderDone;
        /**
         * flags is a bit set addressed by the FLAG_* bit positions; sort, reminderCheckDays and
         * reminderPeriod are plain numbers kept as given.
         */
        int flags, sort, reminderCheckDays, reminderPeriod;

        /**
         * Copies every value field but not parent or children, so each caller chooses the links:
         * copyNodeTree builds new children, MyNoteGetNoteCopy shares child handles and
         * MyNoteRestoreNoteCopy re-parents them.
         */
        Node copyFields() {
            Node n = new Node();
            n.id = id; n.title = title; n.value = value; n.keyword = keyword; n.map = map;
            n.date = date; n.reminderDate = reminderDate; n.reminderDone = reminderDone;
            n.flags = flags; n.sort = sort; n.reminderCheckDays = reminderCheckDays; n.reminderPeriod = reminderPeriod;
            return n;
        }
    }

    /**
     * Registry of every live note. The structural operations and multi-step reads synchronize on
     * this map, and the lock is re-entrant, so helpers that call attach or register while holding
     * it do not block themselves.
     */
    private static final Map<Long, Node> NODES = new HashMap<>();
    /**
     * Returned by node() for unknown handles so readers get empty values without null checks;
     * setters compare against it by identity and skip the write, which keeps its fields at their
     * defaults.
     */
    private static final Node NO_NODE = new Node();
    /**
     * Pre-incremented in register, so the first handle is 1 and 0 stays free to mean "no note";
     * handles are not reused after free.
     */
    private static long lastHandle = 0;

    // Flag bits; 1 (reminder), 8 (classic folder), 13 and 14 are fixed by the callers.
    private static final int FLAG_READ_ONLY = 0;
    /**
     * Each constant is a bit position, not a mask: flag() shifts by it, so FLAG_FOLDER_OPEN = 15
     * tests the value 1 << 15 = 32768.
     */
    private static final int FLAG_REMINDER_ENABLED = 1;
    private static final int FLAG_SORT_FOLDER_FIRST = 2;
    private static final int FLAG_TEXT_AS_LIST = 3;
    private static final int FLAG_NUMERIC_VALUES = 4;
    private static final int FLAG_TEXT_TO_SPEECH = 5;
    private static final int FLAG_FOLDER_LIST_OF_TASKS = 6;
    private static final int FLAG_TASK_COMPLETED = 7;
    private static final int FLAG_FOLDER_CLASSIC = 8;
    private static final int FLAG_REMINDER_DATE_CHANGE = 9;
    private static final int FLAG_URL_TITLE = 10;
    private static final int FLAG_URL_VALUE = 11;
    private static final int FLAG_FOLDER_OPEN_ONE = 12;
    /**
     * Bits 12 and 15 work as a pair: MyNoteSetFlagFolderOpen always writes bit 12 and writes bit
     * 15 only when not setting for one.
     */
    private static final int FLAG_FOLDER_OPEN = 15;

    /**
     * The lock covers only the lookup; the returned Node is read or written afterwards without it.
     */
    private static Node node(long ptr) {
        synchronized (NODES) {
            Node n = NODES.get(ptr);
            return n != null ? n : NO_NODE;
        }
    }

    /**
     * Stores the node under the next handle and returns that handle; the node is not linked to any
     * parent here.
     */
    private static long register(Node n) {
        synchronized (NODES) {
            NODES.put(++lastHandle, n);
            return lastHandle;
        }
    }

    /**
     * Turns null into "" so the Node strings stay non-null.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }

    /**
     * Shifts the bit down and tests the lowest bit, e.g. flags 10 (binary 1010): bit 1 gives (10
     * >> 1) & 1 = 1, true; bit 2 gives (10 >> 2) & 1 = 0, false. Unknown handles read flags 0, so
     * all bits are false.
     */
    private static boolean flag(long ptr, int bit) {
        return ((node(ptr).flags >> bit) & 1) == 1;
    }

    /**
     * Sets with OR and clears with AND of the inverted mask, e.g. flags 10 with bit 0 set becomes
     * 11, and 10 with bit 3 cleared becomes 10 & ~8 = 2.
     */
    private static void flag(long ptr, int bit, boolean value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.flags = value ? n.flags | (1 << bit) : n.flags & ~(1 << bit);
    }

    /** Takes the child out of its parent's list and puts it into parent's list at index (-1 = bottom). */
    private static void attach(long parentPtr, long childPtr, int index) {
        synchronized (NODES) {
            Node parent = NODES.get(parentPtr), child = NODES.get(childPtr);
            // Unknown handles and attaching a note to itself are ignored, leaving both lists
            // unchanged.
            if (parent == null || child == null || parentPtr == childPtr) return;
            // The old parent is looked up from the child's own parent field; if that handle is 0
            // or freed there is no list to remove from.
            Node old = NODES.get(child.parent);
            // childPtr is a primitive long, which cannot widen to int, so this is remove(Object)
            // on a boxed Long and removes by value, not by index.
            if (old != null) old.children.remove(childPtr);
            child.parent = parentPtr;
            // Any negative or too large index appends, e.g. with three children index 5 appends,
            // while index 3 also lands at the end through add(3, ...).
            if (index < 0 || index > parent.children.size()) parent.children.add(childPtr);
            else parent.children.add(index, childPtr);
        }
    }

    /**
     * Places the child next to refPtr: offset 0 puts it before the reference and offset 1 after
     * it. If refPtr is not a child of the parent, the child goes to the bottom.
     */
    private static void attachNear(long parentPtr, long childPtr, long refPtr, int offset) {
        synchronized (NODES) {
            Node parent = node(parentPtr);
            // A child that is not yet in this parent's list is first attached at the bottom, which
            // also takes it out of its old parent's list.
            if (parentPtr != node(childPtr).parent || !parent.children.contains(childPtr)) {
                attach(parentPtr, childPtr, -1);
            }
            // Removing the child before indexOf keeps its own slot from shifting the reference,
            // e.g. [A,B,C] moving C before A: remove gives [A,B], indexOf(A) = 0, attach at 0
            // gives [C,A,B].
            parent.children.remove(childPtr);
            int index = parent.children.indexOf(refPtr);
            // After B with offset 1 on [A,B,C]: remove C gives [A,B], indexOf(B) = 1, insert at 2
            // gives [A,B,C] again.
            attach(parentPtr, childPtr, index < 0 ? -1 : index + offset);
        }
    }

    /**
     * Without withChildren only this node leaves the registry; its children stay registered with a
     * parent handle that MyNoteGetParent then reports as 0, so each becomes its own root.
     */
    private static void free(long ptr, boolean withChildren) {
        synchronized (NODES) {
            // Returns early for unknown or already freed handles, so freeing twice does nothing.
            Node n = NODES.remove(ptr);
            if (n == null) return;
            Node parent = NODES.get(n.parent);
            if (parent != null) parent.children.remove(ptr);
            if (withChildren) {
                // Iterates a snapshot of the child list, so changes to lists during the recursive
                // frees cannot disturb the loop.
                for (long child : new ArrayList<>(n.children)) {
                    Node c = NODES.get(child);
                    // Only children that still point at this node are cut loose before their own
                    // subtree is freed.
                    if (c != null && c.parent == ptr) c.parent = 0;
                    free(child, true);
                }
            }
        }
    }

    /**
     * Deep copy: each source node gets a new handle with the same values, including id, and is
     * attached at the bottom of the copied parent in source order. With toPtr 0 the top copy is
     * detached and is its own root.
     */
    private static long copyNodeTree(long fromPtr, long toPtr) {
        synchronized (NODES) {
            Node from = NODES.get(fromPtr);
            if (from == null) return 0;
            // The copy gets a fresh handle, so the source and copy never share Node objects.
            long ptr = register(from.copyFields());
            // Attaching before recursing means each child copy finds its new parent already
            // registered.
            if (toPtr != 0) attach(toPtr, ptr, -1);
            for (long child : from.children) copyNodeTree(child, ptr);
            return ptr;
        }
    }

    /**
     * Handle of the note this wrapper stands for; 0 means no note, as from getRootNote on an
     * unknown handle, and isNull tests for it.
     */
    private final long nativePtr;

    /**
     * Creates a fresh, detached note: parent 0, empty id and no children.
     */
    public MyNote() {
        nativePtr = MyNoteCreate();
    }

    /**
     * Wraps an existing handle without creating a node; used to hand out wrappers for lookups and
     * child lists.
     */
    private MyNote(long ptr) {
        nativePtr = ptr;
    }

    /**
     * With a null parent the new note becomes a root whose id is "ROOT". Otherwise only its parent
     * field is set: it is not added to the parent's child list until one of the addChild methods
     * is called.
     */
    public MyNote(MyNote parent) {
        nativePtr = parent == null ? MyNoteCreateParent(0) : MyNoteCreateParent(parent.nativePtr);
    }

    public static void MyNoteInit(Context context) {
        // The notes live in a Java registry; nothing to prepare.
    }

    private long MyNoteCreate() {
        return register(new Node());
    }

    /**
     * The parent field alone links upward, so getParent and getLevel see the parent while the
     * parent's getChildren does not see the new note.
     */
    private long MyNoteCreateParent(long ptr) {
        Node n = new Node();
        // ptr 0 marks a new root; its id is set to "ROOT" and its parent stays 0.
        if (ptr == 0) n.id = "ROOT";
        else n.parent = ptr;
        return register(n);
    }

    /**
     * Frees only this node; its children remain registered and lose their parent.
     */
    private void MyNoteDeleteNote(long ptr) {
        free(ptr, false);
    }

    /**
     * Frees the node and, recursively, every descendant.
     */
    private static void MyNoteDeleteNoteAndChild(long ptr) {
        free(ptr, true);
    }

    private void MyNoteAddChildTop(long parentPtr, long childPtr) {
        attach(parentPtr, childPtr, 0);
    }

    private void MyNoteAddChildBefore(long parentPtr, long childPtr, long prevPtr) {
        attachNear(parentPtr, childPtr, prevPtr, 0);
    }            //подчиненная папка становится выше указанной

    private void MyNoteAddChildAfter(long parentPtr, long childPtr, long prevPtr) {
        attachNear(parentPtr, childPtr, prevPtr, 1);
    }

    private void MyNoteAddChildBottom(long parentPtr, long childPtr) {
        attach(parentPtr, childPtr, -1);
    }

    /**
     * Reports 0 both for a root and for a parent handle that is no longer registered, so upward
     * walks stop there.
     */
    private long MyNoteGetParent(long parentPtr) {
        long parent = node(parentPtr).parent;
        return node(parent) != NO_NODE ? parent : 0;
    }

    /**
     * Writes only the parent field; neither the old nor the new parent's child list changes, so
     * the two views can disagree until an addChild call aligns them.
     */
    private void MyNoteSetParent(long parentPtr, long newParentPtr) {
        Node n = node(parentPtr);
        if (n != NO_NODE) n.parent = newParentPtr;
    }

    /**
     * Copies the child handles into an array under the lock, so callers iterate a snapshot even if
     * the tree changes meanwhile.
     */
    private long[] MyNoteGetChild(long parentPtr) {
        synchronized (NODES) {
            List<Long> children = node(parentPtr).children;
            long[] list = new long[children.size()];
            for (int i = 0; i < list.length; i++) list[i] = children.get(i);
            return list;
        }
    }

    /**
     * Returns the size widened to long; unknown handles give 0.
     */
    private long MyNoteGetChildSize(long parentPtr) {
        return node(parentPtr).children.size();
    }

    private long MyNoteGetDate(long ptr) {
        return node(ptr).date;
    }

    private void MyNoteSetDate(long ptr, long value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.date = value;
    }

    private int MyNoteGetFlags(long ptr) {
        return node(ptr).flags;
    }

    private void MyNoteSetFlags(long ptr, int value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.flags = value;
    }

    private boolean MyNoteIsSetFlag(long ptr, int flagIndex) {
        return flag(ptr, flagIndex);
    }

    private void MyNoteSetFlag(long ptr, int flagIndex, boolean value) {
        flag(ptr, flagIndex, value);
    }

    private String MyNoteGetId(long ptr) {
        return node(ptr).id;
    }

    private void MyNoteSetId(long ptr, String value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.id = str(value);
    }

    private boolean MyNoteIsReadOnly(long ptr) {
        return flag(ptr, FLAG_READ_ONLY);
    }

    private void MyNoteSetReadOnly(long ptr, boolean value) {
        flag(ptr, FLAG_READ_ONLY, value);
    }

    private String MyNoteGetKeyword(long ptr) {
        return node(ptr).keyword;
    }

    private void MyNoteSetKeyword(long ptr, String value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.keyword = str(value);
    }

    /**
     * Counts ancestors up to the first missing parent: a root has level 0, its children 1, their
     * children 2.
     */
    private int MyNoteGetLevel(long ptr) {
        int level = 0;
        for (long p = MyNoteGetParent(ptr); p != 0; p = MyNoteGetParent(p)) level++;
        return level;
    }

    /**
     * Returns the title field.
     */
    private String MyNoteGetTile(long ptr) {
        return node(ptr).title;
    }

    private void MyNoteSetTitle(long ptr, String value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.title = str(value);
    }

    private String MyNoteGetValue(long ptr) {
        return node(ptr).value;
    }

    private void MyNoteSetValue(long ptr, String value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.value = str(value);
    }

    private String MyNoteGetMap(long ptr) {
        return node(ptr).map;
    }

    private void MyNoteSetMap(long ptr, String value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.map = str(value);
    }

    /**
     * Walks up through parents and returns the last handle reached; a detached note returns
     * itself, an unknown handle returns 0.
     */
    private long MyNoteGetRootNote(long ptr) {
        if (node(ptr) == NO_NODE) return 0;
        // ptr is overwritten on each step, so after the loop it holds the topmost ancestor.
        for (long p = MyNoteGetParent(ptr); p != 0; p = MyNoteGetParent(p)) ptr = p;
        return ptr;
    }

    private int MyNoteGetSort(long ptr) {
        return node(ptr).sort;
    }

    private void MyNoteSetSort(long ptr, int value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.sort = value;
    }

    private long MyNoteGetReminderDate(long ptr) {
        return node(ptr).reminderDate;
    }

    private void MyNoteSetReminderDate(long ptr, long value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.reminderDate = value;
    }

    private int MyNoteGetReminderCheckDays(long ptr) {
        return node(ptr).reminderCheckDays;
    }

    private void MyNoteSetReminderCheckDays(long ptr, int value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.reminderCheckDays = value;
    }

    private int MyNoteGetReminderPeriod(long ptr) {
        return node(ptr).reminderPeriod;
    }

    private void MyNoteSetReminderPeriod(long ptr, int value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.reminderPeriod = value;
    }

    private long MyNoteGetReminderDone(long ptr) {
        return node(ptr).reminderDone;
    }

    private void MyNoteSetReminderDone(long ptr, long value) {
        Node n = node(ptr);
        if (n != NO_NODE) n.reminderDone = value;
    }

    private boolean MyNoteIsReminderDateChangeOnCompletion(long ptr) {
        return flag(ptr, FLAG_REMINDER_DATE_CHANGE);
    }

    private void MyNoteSetReminderDateChangeOnCompletion(long ptr, boolean value) {
        flag(ptr, FLAG_REMINDER_DATE_CHANGE, value);
    }

    private boolean MyNoteIsSortFolderFirst(long ptr) {
        return flag(ptr, FLAG_SORT_FOLDER_FIRST);
    }

    private void MyNoteSetSortFolderFirst(long ptr, boolean value) {
        flag(ptr, FLAG_SORT_FOLDER_FIRST, value);
    }

    private boolean MyNoteIsTextAsList(long ptr) {
        return flag(ptr, FLAG_TEXT_AS_LIST);
    }

    private void MyNoteSetTextAsList(long ptr, boolean value) {
        flag(ptr, FLAG_TEXT_AS_LIST, value);
    }

    private boolean MyNoteIsNumericValues(long ptr) {
        return flag(ptr, FLAG_NUMERIC_VALUES);
    }

    private void MyNoteSetNumericValues(long ptr, boolean value) {
        flag(ptr, FLAG_NUMERIC_VALUES, value);
    }

    private boolean MyNoteIsReminderEnabled(long ptr) {
        return flag(ptr, FLAG_REMINDER_ENABLED);
    }

    private void MyNoteSetReminderEnabled(long ptr, boolean value) {
        flag(ptr, FLAG_REMINDER_ENABLED, value);
    }

    private boolean MyNoteIsTextToSpeech(long ptr) {
        return flag(ptr, FLAG_TEXT_TO_SPEECH);
    }

    private void MyNoteSetTextToSpeech(long ptr, boolean value) {
        flag(ptr, FLAG_TEXT_TO_SPEECH, value);
    }

    private boolean MyNoteIsFolderListOfTasks(long ptr) {
        return flag(ptr, FLAG_FOLDER_LIST_OF_TASKS);
    }

    private void MyNoteSetFolderListOfTasksTask(long ptr, boolean value) {
        flag(ptr, FLAG_FOLDER_LIST_OF_TASKS, value);
    }

    private boolean MyNoteIsTaskCompleted(long ptr) {
        return flag(ptr, FLAG_TASK_COMPLETED);
    }

    private void MyNoteSetTaskCompleted(long ptr, boolean value) {
        flag(ptr, FLAG_TASK_COMPLETED, value);
    }

    private boolean MyNoteIsFolderClassic(long ptr) {
        return flag(ptr, FLAG_FOLDER_CLASSIC);
    }

    private void MyNoteSetFolderClassic(long ptr, boolean value) {
        flag(ptr, FLAG_FOLDER_CLASSIC, value);
    }

    /**
     * Reads bit 12 when asked for one, else bit 15.
     */
    private boolean MyNoteIsFlagFolderOpen(long ptr, boolean flagForOne) {
        return flag(ptr, flagForOne ? FLAG_FOLDER_OPEN_ONE : FLAG_FOLDER_OPEN);
    }

    /**
     * Setting with flagForOne true changes only bit 12; with false it writes both bits to the same
     * value.
     */
    private void MyNoteSetFlagFolderOpen(long ptr, boolean value, boolean flagForOne) {
        flag(ptr, FLAG_FOLDER_OPEN_ONE, value);
        if (!flagForOne) flag(ptr, FLAG_FOLDER_OPEN, value);
    }

    /**
     * True when either the title or the value flag is set; both are computed by updateUrlFlags.
     */
    private boolean MyNoteIsUrl(long ptr) {
        return flag(ptr, FLAG_URL_TITLE) || flag(ptr, FLAG_URL_VALUE);
    }

    private boolean MyNoteIsUrlTitle(long ptr) {
        return flag(ptr, FLAG_URL_TITLE);
    }

    private void MyNoteSetUrlTitle(long ptr, boolean value) {
        flag(ptr, FLAG_URL_TITLE, value);
    }

    private boolean MyNoteIsUrlValue(long ptr) {
        return flag(ptr, FLAG_URL_VALUE);
    }

    private void MyNoteSetUrlValue(long ptr, boolean value) {
        flag(ptr, FLAG_URL_VALUE, value);
    }

    /**
     * Creates a child from the given values and appends it at the bottom of ptr. An unknown parent
     * returns 0 without registering anything.
     */
    private long MyNoteAddAll(long ptr, String id, String title, String value, String keyword, int sort, long timeStamp, long reminderDate, int reminderCheckDays, int reminderPeriod, int repeatDays, long reminderDone, String map) {
        if (node(ptr) == NO_NODE) return 0;
        Node n = new Node();
        n.id = str(id); n.title = str(title); n.value = str(value); n.keyword = str(keyword); n.map = str(map);
        n.sort = sort; n.date = timeStamp; n.reminderDate = reminderDate; n.reminderCheckDays = reminderCheckDays;
        // The repeatDays argument is stored as the flags word, so later flag queries read its
        // bits; the repeat days kept by setRepeatDays live in the map under "RPD" instead.
        n.reminderPeriod = reminderPeriod; n.flags = repeatDays; n.reminderDone = reminderDone;
        long child = register(n);
        // Attaching after register links both directions: the child's parent field and the
        // parent's list.
        attach(ptr, child, -1);
        return child;
    }


    /**
     * Returns a new wrapper for the first match or null; startNote must not be null.
     */
    public static MyNote findById(MyNote startNote, String id) {
        long ptr = MyNoteFindById(startNote.nativePtr, id);
        return ptr != 0 ? new MyNote(ptr) : null;
    }

    /**
     * Pre-order depth-first search: the start note's own id is checked first, then each child
     * subtree in list order, so the first match in display order wins.
     */
    private static long MyNoteFindById(long ptr, String id) {
        synchronized (NODES) {
            Node n = NODES.get(ptr);
            if (n == null) return 0;
            if (n.id.equals(id)) return ptr;
            for (long child : n.children) {
                long found = MyNoteFindById(child, id);
                if (found != 0) return found;
            }
            return 0;
        }
    }

    /**
     * Appends a new child built from the given values under this note; see MyNoteAddAll for how
     * repeatDays is stored.
     */
    public MyNote addNote(String id, String title, String value, String keyword, int sort, long timeStamp, long reminderDate, int reminderCheckDays, int reminderPeriod, int repeatDays, long reminderDone, String map) {
        long ptr = MyNoteAddAll(nativePtr, id, title, value, keyword, sort, timeStamp, reminderDate, reminderCheckDays, reminderPeriod, repeatDays, reminderDone, map);
        return ptr != 0 ? new MyNote(ptr) : null;
    }


    //======================================================================================================================================


    private static int copied = 0;
    /**
     * created counts notes newly made by a paste; copied, declared just above, counts every source
     * note the paste helpers visit. All three are static, reset only at the start of pasteNote and
     * read back by getCopiedCount, getCreatedCount and getUpdatedCount.
     */
    private static int created = 0;
    /**
     * Counts existing notes that a paste overwrote with newer data or moved.
     */
    private static int updated = 0;


    /**
     * fromNote is a container whose first child is the subtree to paste; the method picks how it
     * reaches toNote, and notes whose reminder became active or whose data was replaced are added
     * to changedReminders. An unknown method or an empty container returns toNote unchanged.
     */
    public static MyNote pasteNote(MyNote fromNote, MyNote toNote, int method, List<MyNote> changedReminders) {
        MyNote note = toNote;

        copied = 0;
        created = 0;
        updated = 0;

        // Only the first child is pasted; any further children of the container are ignored.
        MyNote copyFromNote = fromNote.getChildCount() > 0 ? fromNote.getChildren().get(0) : null;
        if (copyFromNote != null) {
            switch (method) {
                case 0:                                              // copy with new ids
                    // Protection is stripped from the whole container in place, so the source
                    // itself loses its codewords before the copy is made.
                    clearProtection(fromNote);                       // protection deleted
                    note = copySubtree(copyFromNote, toNote, changedReminders);
                    break;

                case 1:                                              // update notes with the same id
                    note = mergeSubtree(copyFromNote, toNote, changedReminders);
                    break;

                case 2:                                              // merge by id, keeping positions
                    // от буфера к текущей по id и до корня, смотрим последнее найденное  - это якорь
                    MyNote noteFind = MyNote.findById(MainApplication.getCurrentNote(), copyFromNote.getId());
                    // The anchor search starts at the parent of the note that already has the
                    // source's id, or at toNote if that id is not found below the current note.
                    MyNote copyAnchor = toNote;
                    if (noteFind != null) copyAnchor = noteFind.getParent();
                    MyNote anchor = copyAnchor;
                    // Walks from the start up to the root. Each ancestor whose id occurs inside
                    // the source resets anchor to null, and the next ancestor without that id sets
                    // it again. E.g. the chain A, B, root with only B's id in the source leaves
                    // anchor = root.
                    do {
                        MyNote pNote = MyNote.findById(copyFromNote, copyAnchor.getId());
                        if (pNote != null)
                            anchor = null;
                        else if (anchor == null)
                            anchor = copyAnchor;
                        copyAnchor = copyAnchor.getParent();
                    } while (copyAnchor != null);

                    // If the topmost ancestor itself occurs in the source, anchor is null and the
                    // paste falls back to the current note's root.
                    copyAnchor = anchor == null ? MainApplication.getCurrentNote().getRootNote() : anchor;
                    note = copyMissingSubtree(copyFromNote, copyAnchor, changedReminders);
                    break;

                case 3:                                                // add only notes whose id is missing
                    note = copyNewSubtree(copyFromNote, toNote, changedReminders);
                    break;
            }
        }

        // Falls back to the current note's root when no note was produced.
        if (note == null) note = MainApplication.getCurrentNote().getRootNote();

        return note;
    }

    /**
     * Deep copy with fresh ids: each source note becomes a new note appended at the bottom of
     * toNote, then its children are copied under that new note, so order is kept.
     */
    private static MyNote copySubtree(MyNote fromNote, MyNote toNote, List<MyNote> changedReminders) {
        copied++;
        MyNote note = new MyNote();
        // The id is new, so the copy never collides with the source in later findById searches.
        note.setId(generateId());
        note.setKeyword(fromNote.getKeyword());
        note.setTitle(fromNote.getTitle());
        note.setValue(fromNote.getValue());
        note.setDate(fromNote.getDate());
        note.setSort(fromNote.getSort());
        note.setReminderDate(fromNote.getReminderDate());
        note.setReminderCheckDays(fromNote.getReminderCheckDays());
        note.setReminderPeriod(fromNote.getReminderPeriod());
        note.setReminderDone(fromNote.getReminderDone());
        // The whole flag word is copied, reminder, folder and task bits included.
        note.setFlags(fromNote.getFlags());

        note.setMap(fromNote.getMap());

        toNote.addChildBottom(note);
        created++;
        // isReminderActive can clear the copy's reminder bit when its reminder date is 0, so such
        // a copy ends up with the reminder switched off.
        if (note.isReminderActive()) changedReminders.add(note);

        for (MyNote mNote : fromNote.getChildren()) {
            MyNote subNote = copySubtree(mNote, note, changedReminders);
        }
        return note;
    }

    /**
     * Sorts this note's children with the comparator, optionally folders first, and recurses into
     * the children when bChilds is set. With bSortListOfTasks only notes flagged as task lists are
     * reordered, though every visited note still has its auto sort reset.
     */
    public static void sortChildren(MyNote note, Comparator<MyNote> comparator, boolean bFolders, boolean bChilds, boolean bSortListOfTasks) {

        // A positive sort value is cleared and the date touched, so a manual sort turns off the
        // note's stored sort setting.
        if (note.getSort() > 0) {                                  // disable auto sorting for note folder
            note.setSort(0);
            note.updateDate();
        }

        // A null comparator skips reordering but still allows the reset above and the recursion
        // below.
        if (comparator != null && (bSortListOfTasks == false || note.isFolderListOfTasks())) {     // sorting
            ArrayList<MyNote> lstNotes = note.getChildren();
            Collections.sort(lstNotes, comparator);

            long[] list = new long[lstNotes.size()];

            if (bFolders) {                                          // folders first, then files
                List<Long> lFolders = new ArrayList<>();
                List<Long> lFiles = new ArrayList<>();

                for (MyNote subNote : lstNotes) {
                    // A note counts as a folder when it is a classic folder or has children;
                    // everything else goes to the second group.
                    if (!subNote.isFolderClassic() && subNote.getChildCount() <= 0)
                        lFiles.add(subNote.nativePtr);
                    else
                        lFolders.add(subNote.nativePtr);
                }

                // Both groups keep the comparator order, since they are filled from the sorted
                // list in sequence.
                lFolders.addAll(lFiles);

                for (int i = 0; i < lFolders.size(); i++) {
                    list[i] = lFolders.get(i);
                }
            } else {
                for (int i = 0; i < lstNotes.size(); i++) {
                    list[i] = lstNotes.get(i).nativePtr;
                }
            }

            // Writes the new order back as handles; the children are the same notes, only their
            // positions change.
            MyNoteSetChildList(note.nativePtr, list);
        }

        if (bChilds) {
            for (MyNote subNote : note.getChildren()) {
                sortChildren(subNote, comparator, bFolders, bChilds, bSortListOfTasks);
            }
        }
    }

    /**
     * Replaces the child list with the given handles, skipping unknown ones, and points each
     * child's parent at ptr. Children are not removed from any other parent's list here.
     */
    private static void MyNoteSetChildList(long ptr, long[] list) {
        synchronized (NODES) {
            Node n = NODES.get(ptr);
            if (n == null) return;
            // Clearing first means handles left out of the array are dropped from the list, though
            // their own parent fields stay as they were.
            n.children.clear();
            for (long child : list) {
                Node c = NODES.get(child);
                if (c == null) continue;
                // Pointing the parent field here keeps getParent consistent for children that came
                // from another node's list.
                c.parent = ptr;
                n.children.add(child);
            }
        }
    }



    public static void restoreCopy(MyNote toNote, MyNote noteFromCopy) {
        MyNoteRestoreNoteCopy(toNote.nativePtr, noteFromCopy.nativePtr);
    }

    /**
     * Overwrites every value field of toNote, id included, with the copy's values and makes the
     * copy's child handles toNote's children. The copy stays registered.
     */
    private static void MyNoteRestoreNoteCopy(long toNote, long noteFromCopy) {
        synchronized (NODES) {
            Node to = NODES.get(toNote), copy = NODES.get(noteFromCopy);
            if (to == null || copy == null) return;
            // Taking values through copyFields means the target reads the copy's values at this
            // moment.
            Node fields = copy.copyFields();
            to.id = fields.id; to.title = fields.title; to.value = fields.value; to.keyword = fields.keyword; to.map = fields.map;
            to.date = fields.date; to.reminderDate = fields.reminderDate; to.reminderDone = fields.reminderDone;
            to.flags = fields.flags; to.sort = fields.sort; to.reminderCheckDays = fields.reminderCheckDays; to.reminderPeriod = fields.reminderPeriod;
            long[] list = new long[copy.children.size()];
            for (int i = 0; i < list.length; i++) list[i] = copy.children.get(i);
            // Re-parents each listed child to toNote, so the children of a getNoteCopy snapshot
            // point back at the restored note.
            MyNoteSetChildList(toNote, list);
        }
    }

    /**
     * A null toNote gives a detached copy; the copied ids are unchanged, unlike cloneTree.
     */
    public static MyNote copyTree(MyNote fromNote, MyNote toNote) {
        long ptr = 0;
        if (toNote != null)
            ptr = MyNoteGetCopyNoteTree(fromNote.nativePtr, toNote.nativePtr);
        else
            ptr = MyNoteGetCopyNoteTree(fromNote.nativePtr, 0);
        return ptr != 0 ? new MyNote(ptr) : null;
    }

    private static long MyNoteGetCopyNoteTree(long fromNote, long toNote) {
        return copyNodeTree(fromNote, toNote);
    }


    /**
     * Merges by id across the whole target tree: a note whose id exists is overwritten only if the
     * source date is strictly newer, and an unknown id becomes a new note with the same id at the
     * bottom of toNote. Children are merged under the found or new note.
     */
    private static MyNote mergeSubtree(MyNote fromNote, MyNote toNote, List<MyNote> changedReminders) {
        copied++;
        MyNote note = null;
        boolean bEdit = false;
        boolean bUpdated = false;

        // The search covers toNote's entire tree from its root, not only toNote's children.
        MyNote foundNote = findById(toNote.getRootNote(), fromNote.getId());
        if (foundNote != null) {                                                //same id
            // Equal dates keep the target's data, e.g. both at 1000 means no update, while 1001
            // over 1000 copies.
            bEdit = fromNote.getDate() > foundNote.getDate();

            if (bEdit) {
                updated++;
                bUpdated = true;
                note = foundNote;
            } else
                note = foundNote;

        } else { // add
            note = new MyNote();
            note.setId(fromNote.getId());

            created++;
            bEdit = true;
        }

        if (bEdit) {
            note.setKeyword(fromNote.getKeyword());
            note.setTitle(fromNote.getTitle());
            note.setValue(fromNote.getValue());
            note.setDate(fromNote.getDate());
            note.setSort(fromNote.getSort());
            note.setReminderDate(fromNote.getReminderDate());
            note.setReminderCheckDays(fromNote.getReminderCheckDays());
            note.setReminderPeriod(fromNote.getReminderPeriod());
            note.setReminderDone(fromNote.getReminderDone());
            note.setFlags(fromNote.getFlags());

            note.setMap(fromNote.getMap());
        }

        // Existing notes stay where they are; only new ones are attached.
        if (foundNote == null) toNote.addChildBottom(note);
        // Updated notes are reported even when their reminder is off, so callers can drop old
        // reminders as well.
        if (bUpdated || note.isReminderActive()) changedReminders.add(note);

        for (MyNote mNote : fromNote.getChildren()) {
            MyNote subNote = mergeSubtree(mNote, note, changedReminders);
        }
        return note;
    }


    // Images
    public boolean hasIcon() {
        // True when the "icon" list in the map has at least one entry.
        boolean bRet = false;
        ArrayList<String> list = getIcons();
        if (list.size() > 0)
            bRet = true;

        return bRet;
    }

    public ArrayList<String> getIcons() {
        return getMapList("icon");
    }

    public void setIcons(ArrayList<String> list) {
        putMapList("icon", list);
    }

    /**
     * Returns the first entry only when the icon list has exactly two entries and the first is
     * non-empty; otherwise "".
     */
    public String getIcon() {
        String sIcon = "";
        if (hasIcon()) {
            ArrayList<String> list = getIcons();
            // A list of one or three entries also yields "".
            if (list != null && list.size() == 2) {
                if (list.get(0) != null && list.get(0).length() > 0) {
                    sIcon = list.get(0);
                }
            }
        }
        return sIcon;
    }



    public String getImage() {
        return getMapString("img");
    }

    public boolean hasImage() {
        return getImage().length() > 0;
    }



    public String getTime() {
        return getMapString("time");
    }

    public boolean hasTime() {
        return getTime().length() > 0;
    }



    // Colors
    public ArrayList<String> getColors() {
        return getMapList("color");
    }

    public void setColors(ArrayList<String> list) {
        putMapList("color", list);
    }



    /**
     * The number is stored as text under "SAS"; a missing key or text that does not parse as an
     * int reads as 0.
     */
    public int getSortSequence() {
        int nRet = 0;
        if (getMapString("SAS").length() > 0) {
            try {
                nRet = Integer.parseInt(getMapString("SAS"));
            } catch (Exception e) {
            }
        }
        return nRet;
    }

    /**
     * 0 is written as "", which putMapValue treats as a removal, so the key disappears.
     */
    public void setSortSequence(int p_nSortSequence) {
        putMapValue("SAS", p_nSortSequence == 0 ? "" : String.valueOf(p_nSortSequence));
    }



    public boolean isLngTTS() {
        return getLngTTS().length() > 0;
    }

    public String getLngTTS() {
        return getMapString("lngTTS");
    }



    /**
     * Removes only this note from the registry; its children stay registered and lose their
     * parent.
     */
    public void delete() {
        MyNoteDeleteNote(nativePtr);
    }

    /**
     * Null is accepted and ignored.
     */
    public static void deleteNoteAndChildren(MyNote note) {
        if (note != null) {
            MyNoteDeleteNoteAndChild(note.nativePtr);
        }
    }



    public void addChildTop(MyNote newNote) {
        MyNoteAddChildTop(nativePtr, newNote.nativePtr);
    }

    /**
     * Puts newNote directly before child under this note; if child is not among this note's
     * children, newNote goes to the bottom.
     */
    public void addChildBefore(MyNote newNote, MyNote child) {
        MyNoteAddChildBefore(nativePtr, newNote.nativePtr, child.nativePtr);
    }

    public void addChildAfter(MyNote newNote, MyNote child) {
        MyNoteAddChildAfter(nativePtr, newNote.nativePtr, child.nativePtr);
    }

    public void addChildBottom(MyNote newNote){
        MyNoteAddChildBottom(nativePtr, newNote.nativePtr);
    }


    public void setDate(long date) {
        MyNoteSetDate(nativePtr, date);
    }

    public void setFlags(int flags) {
        MyNoteSetFlags(nativePtr, flags);
    }



    /**
     * The Boolean is unboxed when passed on, so a null argument throws NullPointerException; the
     * same holds for the other Boolean setters.
     */
    public void setNumericValues(Boolean p_bValue) {
        MyNoteSetNumericValues(nativePtr, p_bValue);
    }



    public void setReminderDone(long millis) {
        MyNoteSetReminderDone(nativePtr, millis);
    }



    public void setReminderDateChangeOnCompletion(Boolean p_bValue) {
        MyNoteSetReminderDateChangeOnCompletion(nativePtr, p_bValue);
    }



    public void setFolderListOfTasks(boolean listOfTasks) {
        MyNoteSetFolderListOfTasksTask(nativePtr, listOfTasks);
    }

    public void setFolderClassic(boolean folderClassic) {
        MyNoteSetFolderClassic(nativePtr, folderClassic);
    }



    public void setReadOnly(boolean readOnly) {
        MyNoteSetReadOnly(nativePtr, readOnly);
    }



    public void setTextToSpeech(boolean tts) {
        MyNoteSetTextToSpeech(nativePtr, tts);
    }



    public void setReminderEnabled(boolean reminderEnabled) {
        MyNoteSetReminderEnabled(nativePtr, reminderEnabled);
    }



    public void setTaskCompleted(boolean isTaskCompleted) {
        MyNoteSetTaskCompleted(nativePtr, isTaskCompleted);
    }



    public void setFlag13(Boolean p_bValue) {
        MyNoteSetFlag(nativePtr, 13, p_bValue);
    }

    public void setFlag14(Boolean p_bValue) {
        MyNoteSetFlag(nativePtr, 14, p_bValue);
    }



    public void setSortFolderFirst(Boolean p_bValue) {
        MyNoteSetSortFolderFirst(nativePtr, p_bValue);
    }



    public void setTextAsList(Boolean p_bValue) {
        MyNoteSetTextAsList(nativePtr, p_bValue);
    }

    /**
     * forOne true writes only bit 12; forOne false writes bits 12 and 15.
     */
    public void setFlagFolderOpen(boolean value, boolean forOne) {
        MyNoteSetFlagFolderOpen(nativePtr, value, forOne);
    }



    public long getDate() {
        return MyNoteGetDate(nativePtr);
    }

    public int getFlags() {
        return MyNoteGetFlags(nativePtr);
    }

    public String getId() {
        return MyNoteGetId(nativePtr);
    }

    public int getLevel() {
        return MyNoteGetLevel(nativePtr);
    }

    public String getTitle() {
        return MyNoteGetTile(nativePtr);
    }

    public String getValue() {
        return MyNoteGetValue(nativePtr);
    }

    public boolean isReadOnly() {
        return MyNoteIsReadOnly(nativePtr);
    }



    public boolean isFlagFolderOpen(boolean forOne) {
        return MyNoteIsFlagFolderOpen(nativePtr, forOne);
    }



    /**
     * Sets only the parent field; use the addChild methods to move a note between child lists.
     */
    public void setParent(MyNote parent) {
        MyNoteSetParent(nativePtr, parent == null ? 0 : parent.nativePtr);
    }

    public void setId(String id) {
        MyNoteSetId(nativePtr, id);
    }

    public void setMap(String map) {
        MyNoteSetMap(nativePtr, map);
    }

    public void setKeyword(String keyword) {
        MyNoteSetKeyword(nativePtr, keyword);
    }

    public void setImageName(String p_sValue) {
        putMapValue("imgn", p_sValue == null ? "" : p_sValue);
    }

    public void setTags(String tags) {
        putMapValue("tags", tags == null ? "" : tags);
    }

    public void setCodeword(String p_sCodeword) {
        putMapValue("codeword", p_sCodeword == null ? "" : p_sCodeword);
    }

    public void setCodewordOld(String p_sCodewordOld) {
        putMapValue("codewordOld", p_sCodewordOld == null ? "" : p_sCodewordOld);
    }

    public void setTime(String time) {
        putMapValue("time", time == null ? "" : time);
    }

    public void setImage(String img) {
        putMapValue("img", img == null ? "" : img);
    }

    public void setLngTTS(String lngTTS) {
        putMapValue("lngTTS", lngTTS == null ? "" : lngTTS);
    }

    public void setTitle(String title) {
        MyNoteSetTitle(nativePtr, title);
    }

    public void setValue(String value) {
        MyNoteSetValue(nativePtr, value);
    }

    public void setSort(int sort) {
        MyNoteSetSort(nativePtr, sort);
    }

    public void setReminderCheckDays(int checkDays) {
        MyNoteSetReminderCheckDays(nativePtr, checkDays);
    }

    public void setReminderPeriod(int period) {
        MyNoteSetReminderPeriod(nativePtr, period);
    }

    /**
     * A positive value is stored as text under "RPD"; zero or negative removes the key, so
     * getRepeatDays then reads 0.
     */
    public void setRepeatDays(int repeatDays) {
        try {
            putMapValue("RPD", repeatDays > 0 ? String.valueOf(repeatDays) : "");
        } catch (Exception e) {
        }
    }

    public void setReminderDate(long date) {
        MyNoteSetReminderDate(nativePtr, date);
    }

    /**
     * Stored as "1" when true and removed when false, so isCaseFlag tests for "1" only.
     */
    public void setCaseFlag(Boolean value) {
        putMapValue("ExCaA", value ? "1" : "");
    }

    public void setProtectedFlag(Boolean alive) {
        putMapValue("SA", alive ? "1" : "");
    }

    /**
     * Two wrappers are equal exactly when they hold the same handle, regardless of the note's
     * contents.
     */
    @Override
    public boolean equals(Object p_Note) {
        boolean bRet = false;

        if (p_Note == null) {
            bRet = false;
        } else if (p_Note == this) {
            bRet = true;
        } else if (p_Note.getClass() != getClass()) {
            bRet = false;
        } else {
            MyNote note = (MyNote) p_Note;
            bRet = this.nativePtr == note.nativePtr;
        }

        return bRet;
    }

    /**
     * Hashes the decimal text of the handle, so equal handles give equal hash codes, consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return String.valueOf(nativePtr).hashCode();
    }

    public boolean isNull() {
        return nativePtr == 0;
    }

    public String getMap() {
        return MyNoteGetMap(nativePtr);
    }

    public void    updateDate() {
        setDate(System.currentTimeMillis());
    }

    /**
     * Builds new wrappers from a snapshot of the handles; changing the returned list does not
     * change the tree.
     */
    public ArrayList<MyNote> getChildren() {
        ArrayList<MyNote> list = new ArrayList<>();
        for (long ptr :  MyNoteGetChild(nativePtr)) {
            list.add(new MyNote(ptr));
        }
        return list;
    }

    public long getChildCount() {
        return MyNoteGetChildSize(nativePtr);
    }



    public boolean isTextToSpeech() {
        return MyNoteIsTextToSpeech(nativePtr);
    }

    /**
     * Has a side effect: an enabled reminder whose reminder date reads as 0 gets its enable bit
     * cleared here.
     */
    public boolean isReminderActive() {
        boolean b = MyNoteIsReminderEnabled(nativePtr);
        // a reminder without a date is switched off
        if (b && getReminderDate() == 0) {
            b = false;
            setReminderEnabled(false);
        }
        return b;
    }



    public boolean isFolderListOfTasks() {
        return MyNoteIsFolderListOfTasks(nativePtr);
    }

    public boolean isTaskCompleted() {
        return MyNoteIsTaskCompleted(nativePtr);
    }

    public boolean isFolderClassic() {
        return MyNoteIsFolderClassic(nativePtr);
    }

    /**
     * Recomputes both URL bits from the current title and value; setTitle and setValue do not, so
     * this must run after text changes for isUrl and findLinks to see them.
     */
    public void updateUrlFlags() {
        MyNoteSetUrlTitle(nativePtr, isLinkText(getTitle()));
        MyNoteSetUrlValue(nativePtr, isLinkText(getValue()));
    }

    public boolean isUrl() {
        return MyNoteIsUrl(nativePtr);
    }


    /**
     * Returns one entry per detected link, either the bare match or a label line, a newline and
     * the match. Only fields whose URL bit is set are scanned; with neither bit set the result is
     * empty.
     */
    public String[] findLinks() {
        ArrayList<String> linksNote = new ArrayList<>();
        ArrayList<Integer> linkPosStart = new ArrayList<>();
        ArrayList<Integer> linkPosEnd = new ArrayList<>();

        // Stays null when neither URL bit is set, which skips all matching below.
        String sText = null;
        boolean isUrlTitle = MyNoteIsUrlTitle(nativePtr);
        boolean isUrlValue = MyNoteIsUrlValue(nativePtr);
        if (isUrlTitle && isUrlValue) {
            sText = getTitle() + "\n" + getValue();
        } else if (isUrlTitle) {
            sText = getTitle();
        } else if (isUrlValue) {
            sText = getValue();
        }
        boolean bHasText = sText != null;

        if (bHasText) {
            int nTextLength = sText.length();
            // Matchers run in this order, and a later match overlapping an already accepted span
            // is skipped, so a phone match takes precedence over an email or URL at the same
            // place.
            ArrayList<Matcher> lstMatchers = new ArrayList<Matcher>();
            lstMatchers.add(AppUtils.matchPhone(sText));
            lstMatchers.add(AppUtils.matchEmail(sText));
            lstMatchers.add(AppUtils.matchUrl(sText));
            lstMatchers.add(AppUtils.matchNoteUuid(sText));

            for (Matcher matcher : lstMatchers) {
                try {
                    while (matcher.find()) {
                        int nLinkPosStart = matcher.start();
                        int nLinkPosEnd = matcher.end();

                        boolean bFound = false;
                        for (int i = 0; i < linkPosStart.size(); i++) {
                            // Overlap means the new start or end falls inside a recorded span,
                            // bounds included.
                            if (nLinkPosStart >= linkPosStart.get(i) && nLinkPosStart <= linkPosEnd.get(i) ||
                                    nLinkPosEnd >= linkPosStart.get(i) && nLinkPosEnd <= linkPosEnd.get(i)){
                                bFound = true;
                                break;
                            }
                        }
                        if (!bFound) {
                            String sLinkOldLine = "";
                            int nOldLinePosEnd = 0;
                            // Note links are shown as the target's short title with line breaks
                            // and repeated spaces collapsed, or as an error text when no note has
                            // that id.
                            if (matcher.pattern().equals(AppUtils.noteUuidPattern)) {
                                String sNoteUuid = matcher.group();
                                // The first four characters of the match are dropped before the id
                                // lookup, which starts at the current note.
                                MyNote link = findById( MainApplication.getCurrentNote(), sNoteUuid.substring(4));
                                if (link != null) {
                                    String sLinkTitle = link.getShortTitle().replaceAll("\\r\\n|\\r|\\n", " ");
                                    sLinkTitle = sLinkTitle.replaceAll(" +", " ").trim();
                                    sLinkOldLine = sLinkTitle + "\n" + matcher.group();
                                } else {
                                    String sError = MainApplication.getAppContext().getResources().getText(R.string.word_error).toString();
                                    sError += ": " + MainApplication.getAppContext().getResources().getText(R.string.text_note_link).toString();
                                    sLinkOldLine = sError;
                                }
                                linksNote.add(sLinkOldLine);
                            } else {
                                // take the text line just before the link, skipping already found links
                                if (nLinkPosStart > 0) {
                                    // The label is searched in at most the 100 characters before
                                    // the link, e.g. a link at 150 gives a window from 50.
                                    int nMinOldLinePosStart = nLinkPosStart - 100;
                                    if (nMinOldLinePosStart < 0) nMinOldLinePosStart = 0;
                                    // Moves the window start past any recorded span containing it,
                                    // e.g. span 40 to 70 moves start 50 to 71, then checks again
                                    // until no span contains it, at most 1000 rounds, never beyond
                                    // the link start.
                                    for (int k = 0; k < 1000; k++) {
                                        bFound = false;
                                        for (int i = 0; i < linkPosStart.size(); i++) {
                                            if (nMinOldLinePosStart >= linkPosStart.get(i) && nMinOldLinePosStart <= linkPosEnd.get(i)) {
                                                nMinOldLinePosStart = linkPosEnd.get(i) + 1;
                                                if (nMinOldLinePosStart > nLinkPosStart) nMinOldLinePosStart = nLinkPosStart;
                                                bFound = true;
                                            }
                                        }
                                        if (!bFound) break;
                                    }
                                    if (nMinOldLinePosStart > nLinkPosStart) nMinOldLinePosStart = nLinkPosStart;
                                    if (nMinOldLinePosStart < nLinkPosStart) {
                                        String str = sText.substring(nMinOldLinePosStart, nLinkPosStart);
                                        // Splits on newlines or ". " and keeps the last non-blank
                                        // piece, else the one before it; e.g. "Call me. Office: "
                                        // gives "Office: ".
                                        String[] lst = str.split("\n|\\. ");
                                        if (lst.length > 0 && lst[lst.length-1].trim().length() > 0)
                                            sLinkOldLine = lst[lst.length-1];
                                        else if (lst.length > 1 && lst[lst.length-2].trim().length() > 0)
                                            sLinkOldLine = lst[lst.length-2];
                                    }
                                }
                                nOldLinePosEnd = sLinkOldLine.length();
                                if (nOldLinePosEnd > 0 && nLinkPosStart > 0) {
                                    for (int i = nLinkPosStart-1; i >= 0; i--) {
                                        String sOldLine1 = sText.substring(i,Math.min(i+nOldLinePosEnd, nTextLength));
                                        if (sOldLine1.equals(sLinkOldLine)) {
                                            nOldLinePosEnd = nLinkPosStart - i;
                                            break;
                                        }
                                    }
                                } else {
                                    nOldLinePosEnd = 0;
                                }

                                // A label whose start lies inside an earlier span, or a link end
                                // inside one, is dropped by setting the distance to 0.
                                if (sLinkOldLine.length() > 0) {
                                    for (int i = 0; i < linkPosStart.size(); i++) {
                                        if (nLinkPosStart-nOldLinePosEnd >= linkPosStart.get(i) && nLinkPosStart-nOldLinePosEnd <= linkPosEnd.get(i) ||
                                                nLinkPosEnd >= linkPosStart.get(i) && nLinkPosEnd <= linkPosEnd.get(i)){
                                            nOldLinePosEnd = 0;
                                            break;
                                        }
                                    }
                                }

                                // The label is only prefixed when its distance is still positive.
                                String sLinkLine = nOldLinePosEnd > 0 ? sLinkOldLine + "\n" + matcher.group() : matcher.group();

                                linksNote.add(sLinkLine);
                            }

                            // The recorded span starts at the label, so later matches cannot claim
                            // the label text either.
                            linkPosStart.add(nLinkPosStart - nOldLinePosEnd);
                            linkPosEnd.add(nLinkPosEnd);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception stops only the current matcher; entries already found are kept
                    // and a toast names the pattern involved.
                    if (matcher.pattern().equals(AppUtils.noteUuidPattern)) {
                        Toast.makeText(MainApplication.getAppContext(), "Detection error: Note id", Toast.LENGTH_LONG).show();
                    } else if (matcher.pattern().equals(AppUtils.phonePattern)) {
                        Toast.makeText(MainApplication.getAppContext(), "Detection error: Phone", Toast.LENGTH_LONG).show();
                    } else if (matcher.pattern().equals(PatternsCompat.EMAIL_ADDRESS)) {
                        Toast.makeText(MainApplication.getAppContext(), "Detection error: EMail", Toast.LENGTH_LONG).show();
                    } else if (matcher.pattern().equals(PatternsCompat.AUTOLINK_WEB_URL)) {
                        Toast.makeText(MainApplication.getAppContext(), "Detection error: WEB URL", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return linksNote.toArray(new String[linksNote.size()]);
    }

    /**
     * Never returns null; for an unknown handle the wrapper holds 0 and isNull is true.
     */
    public MyNote getRootNote() {
        long ptr = MyNoteGetRootNote(nativePtr);
        return new MyNote(ptr);
    }

    public MyNote getParent() {
        long ptr = MyNoteGetParent(nativePtr);
        return ptr != 0 ? new MyNote(ptr) : null;
    }

    /**
     * Uses the trimmed title when it is not empty. Otherwise it falls back to the trimmed value,
     * cut to about 45 characters at a word boundary, or to the image name when the value is empty
     * too.
     */
    public String getShortTitle() {
        String sTitle = getTitle().trim();
        if (sTitle.isEmpty()) {
            sTitle = getValue().trim();
            if (sTitle.length() == 0) {
                if (hasImageName()) sTitle = getImageName();
            } else if (sTitle.length() > 45) {
                // cut the value at a word boundary within the first 45 characters
                int pos;
                // Steps back over the word that contains index 45, then the second loop skips
                // separators back to the end of the previous word; pos++ makes the cut fall just
                // after it.
                for (pos = 45; pos >= 0 && Character.isLetterOrDigit(sTitle.charAt(pos)); pos--) {
                }
                for (; pos >= 0; pos--) {
                    if (Character.isLetterOrDigit(sTitle.charAt(pos))) {
                        pos++;
                        break;
                    }
                }
                // E.g. 40 letters, a space, then a longer word: pos goes from 45 back to the space
                // at 40, then to 39, pos++ gives 40, so 40 characters are kept. A value without
                // separators up to 45 leaves pos at -1 and the first 45 characters.
                return sTitle.substring(0, pos <= 0 ? 45 : pos);
            }
        }
        return sTitle;
    }

    public String getValueOrTitle() {
        String value = getValue();
        return value.isEmpty() ? getTitle() : value;
    }

    /**
     * Joins the short titles of the ancestors below the root, each followed by " \ "; the note
     * itself and the root are left out. E.g. at level 3 under N1 and N2 the result is "N1 \ N2 \
     * "; levels 0 and 1 give "".
     */
    public String getPath() {
        StringBuilder builder = new StringBuilder();
        MyNote note = this;
        while (note.getParent() != null && note.getLevel() > 1) {
            note = note.getParent();
            builder.insert(0, note.getShortTitle() + " \\ ");
        }
        return builder.toString();
    }

    public boolean isSorted() {
        return getSort() > 0;
    }

    public int getSort() {
        return MyNoteGetSort(nativePtr);
    }

    public boolean hasReminderDate() {
        return getReminderDate() > 0;
    }

    /**
     * The stored value is not changed; only the returned value is moved to the start of its day,
     * so copies made through this getter store that day start.
     */
    public long getReminderDate() {
        long date = MyNoteGetReminderDate(nativePtr);
        if (date > 0) date = DateUtils.startOfDayMillis(date);
        return date;
    }

    /**
     * Caps the check days by period: 1 caps at 6, 2 at 27, 3 at 84, 4 at 168 and 5 at 364; period
     * 0 and any other value return the stored number. E.g. period 2 with 30 stored returns 27.
     */
    public int getReminderCheckDays() {
       int nCheckDays = MyNoteGetReminderCheckDays(nativePtr);
        int nPeriod = getReminderPeriod();
        if (nPeriod == 0)
            return nCheckDays;
        else if (nPeriod == 1) {
            if (nCheckDays > 6) return 6;
        } else if (nPeriod == 2) {
            if (nCheckDays > 27) return 27;
        } else if (nPeriod == 3) {
           if (nCheckDays > 84) return 84;
        } else if (nPeriod == 4) {
            if (nCheckDays > 168) return 168;
        } else if (nPeriod == 5) {
            if (nCheckDays > 364) return 364;
        }
        return nCheckDays;
    }

    public int getReminderPeriod() {
        return MyNoteGetReminderPeriod(nativePtr);
    }

    public long getReminderDone() {
        return MyNoteGetReminderDone(nativePtr);
    }

    public String getImageName() {
        return getMapString("imgn");
    }

    public boolean hasImageName() {
        return getImageName().length() > 0;
    }


    public String getTags() {
        return getMapString("tags");
    }

    public boolean hasTags() {
        return getTags().length() > 0;
    }

    public String getCodeword() {
        return getMapString("codeword");
    }

    public String getCodewordOld() {
        return getMapString("codewordOld");
    }

    /**
     * Parses "RPD" from the map; a missing key reads as 0, and text that does not parse also
     * leaves 0.
     */
    public int getRepeatDays() {
        int num = 0;
        try {
            String rpd = getMapString("RPD");
            num = Integer.valueOf(rpd.length() == 0 ? "0" : rpd);
        } catch (Exception e) {
            // ignore
        }
        return num;
    }

    public boolean hasCodeword() {
        return getCodeword().length() > 0;
    }

    public boolean isReminderDateChangeOnCompletion() {
        return MyNoteIsReminderDateChangeOnCompletion(nativePtr);
    }

    public boolean isSortFolderFirst() {
        return MyNoteIsSortFolderFirst(nativePtr);
    }

    public boolean isTextAsList() {
        return MyNoteIsTextAsList(nativePtr);
    }

    public boolean isFlag13() {
        return MyNoteIsSetFlag(nativePtr, 13);
    }

    public boolean isFlag14() {
        return MyNoteIsSetFlag(nativePtr, 14);
    }

    public boolean isNumericValues() {
        return MyNoteIsNumericValues(nativePtr);
    }

    public boolean isCaseFlag() {
        return getMapString("ExCaA").equals("1") ? true : false;
    }

    public boolean isProtected() {
        return getMapString("SA").equals("1");
    }

    /**
     * find(0) resets each matcher and searches from the start; text of three characters or fewer
     * never counts as a link.
     */
    private boolean isLinkText(String text) {
        return (text != null && text.length() > 3 && (
                AppUtils.matchEmail(text).find(0) || AppUtils.matchPhone(text).find(0) ||
                        AppUtils.matchUrl(text).find(0) || AppUtils.matchNoteUuid(text).find(0)));
    }

    /**
     * Walks the whole subtree; only notes marked protected lose the flag, both codewords and their
     * sort sequence.
     */
    public static void clearProtection(MyNote note) {
        if (note.isProtected()) {
            note.setProtectedFlag(false);
            note.setCodeword("");
            note.setCodewordOld("");
            note.setSortSequence(0);
        }

        for (MyNote child : note.getChildren()) {
            clearProtection(child);
        }
    }

    public static String generateId() {
        return IdGenerator.newId();
    }

    // --- Map ---

    private void putMapValue( String key, String value) {
        // Read-modify-write of the JSON map: an empty value removes the key, and an empty object
        // is stored as "" rather than "{}". A malformed map throws JSONException, which leaves it
        // unchanged. value must not be null.
        try {
            JSONObject jObj;
            String  mapStr = MyNoteGetMap(nativePtr);
            if (mapStr != null && mapStr.isEmpty() == false)
                jObj = new JSONObject(mapStr);
            else
                jObj = new JSONObject();

            // Removing on empty keeps absent and empty the same, which the has* methods rely on by
            // testing length.
            if (!value.isEmpty()) {
                jObj.put(key,value);
            } else {
                jObj.remove(key);
            }


            String sRet = "";
            // Writing "" for an empty object keeps the map empty for notes without extras, which
            // the readers treat as no keys.
            if (jObj.length() > 0) sRet = jObj.toString();
            MyNoteSetMap(nativePtr, sRet);
        } catch (JSONException e) {
        }
    }


    /**
     * Stores the list as a JSON array under key, or removes the key when the list is null or
     * empty.
     */
    private <T> void putMapList(String key, List<T> add) {
        JSONObject jParent;
        String  mapStr = MyNoteGetMap(nativePtr);
        try {
            if (mapStr != null && mapStr.isEmpty() == false)
                jParent = new JSONObject(mapStr);
            else
                jParent = new JSONObject();
        } catch (JSONException e) {
            // Unlike putMapValue, a malformed map is replaced by an empty object here, so the old
            // text is discarded on the next write.
            jParent = new JSONObject();
        }
        try {
            if (add != null && add.size() > 0) {
                jParent.put( key, new JSONArray(add) );
            } else {
                jParent.remove( key);
            }

            String sRet = "";
            if (jParent.length() > 0) sRet = jParent.toString();

            MyNoteSetMap(nativePtr, sRet);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns "" for a missing key, an empty map or a malformed map.
     */
    private String getMapString(String key) {
        String sRet = "";

        String  mapStr = MyNoteGetMap(nativePtr);
        if (mapStr != null && mapStr.isEmpty() == false)
            try {
                // optString gives "" for a missing key and the text form of non-string values.
                sRet = new JSONObject(mapStr).optString(key);
                if (sRet == null) sRet = "";
            } catch (JSONException e) {
            }


        return sRet;
    }


    /**
     * Returns a new list each call, empty when the map or key is missing, the map is malformed or
     * the key holds no array.
     */
    private ArrayList<String> getMapList(String key) {
        JSONArray jArr;
        JSONObject jParent;
        ArrayList<String> list = new ArrayList<>();
        try {
            String  mapStr = MyNoteGetMap(nativePtr);
            if (mapStr != null && mapStr.isEmpty() == false)
                jParent = new JSONObject(mapStr);
            else
                return list;

            // Checking the key first keeps a missing key from throwing in getJSONArray.
            if (!jParent.has(key)) return list;

            jArr = jParent.getJSONArray(key);
            if (jArr != null && jArr.length() > 0) {
                for (int i=0; i<jArr.length(); i++) {
                    list.add( jArr.getString(i) );
                }
            }
        } catch (JSONException e) {
            list = new ArrayList<>();
        }
        return list;
    }



    /**
     * Shallow snapshot: a new note with the same values and the same child handles in its list,
     * while those children still point at the original. restoreCopy can later put these values and
     * that child list back onto a note.
     */
    public static MyNote getNoteCopy(MyNote note) {
        long ptr = MyNoteGetNoteCopy(note.nativePtr);
        return ptr == 0 ? null : new MyNote(ptr);
    }

    private static long MyNoteGetNoteCopy(long ptr) {
        synchronized (NODES) {
            Node n = NODES.get(ptr);
            if (n == null) return 0;
            Node copy = n.copyFields();
            // The child handles are shared, not copied, so the snapshot's children are the live
            // notes.
            copy.children.addAll(n.children);
            return register(copy);
        }
    }


    private static void regenerateIds(MyNote child) { // assign new ids to the note and all its descendants
        child.setId(generateId());
        for (MyNote subnote : child.getChildren())
            regenerateIds(subnote);
    }

    /**
     * Deep, detached copy in which every note gets a new id, so it never matches the source in
     * findById.
     */
    public MyNote cloneTree() {
        MyNote note = copyTree(this, null);
        if (note != null) {
            regenerateIds(note);
        }
        return note;
    }


    /**
     * Values left by the last pasteNote; they are shared by all callers.
     */
    public static int getCopiedCount() {
        return copied;
    }

    public static int getCreatedCount() {
        return created;
    }

    public static int getUpdatedCount() {
        return updated;
    }


    /**
     * Merges the source into basicNote by id while matching the source's order. New ids become new
     * notes with the same id placed at their source index, existing notes are moved under
     * basicNote or repositioned, and a strictly newer source date overwrites their values.
     * Children then go under the resulting note.
     */
    private static MyNote copyMissingSubtree(MyNote fromNote, MyNote basicNote, List<MyNote> changedReminders) {
        MyNote currentNote = null;

        copied++;
        boolean bEdit = false;
        boolean bUpdated = false;

        MyNote search = findById(basicNote.getRootNote(), fromNote.getId());
        // Index of the source note among its own siblings; the source must have a parent, which
        // the buffer container provides for its first child.
        int positionParent = fromNote.getParent().getChildren().indexOf(fromNote);

        if (search == null) {                                                       // add note
            currentNote = new MyNote();
            currentNote.setId(fromNote.getId());

            // copied is 1 only for the top source note, which goes to the bottom; later notes are
            // inserted before the child at their source index when that index exists.
            if (copied > 1) {
                if (positionParent <= basicNote.getChildren().size() - 1) {
                    basicNote.addChildBefore(currentNote, basicNote.getChildren().get(positionParent));
                } else {
                    basicNote.addChildBottom(currentNote);
                }
            } else {
                basicNote.addChildBottom(currentNote);
            }

            created++;
            bEdit = true;

        } else {                                                                    // same id
            bEdit = fromNote.getDate() > search.getDate();
            if (bEdit) {
                updated++;
                bUpdated = true;
            }

            currentNote = search;

            // A note found under a different parent is moved under basicNote at the source index;
            // the move counts as an update even if its data is older.
            if (!search.getParent().equals(basicNote)) {                         // move note to the new parent
                if (positionParent <= basicNote.getChildren().size() - 1) {
                    basicNote.addChildBefore(search, basicNote.getChildren().get(positionParent));
                } else {
                    basicNote.addChildBottom(search);
                }

                // Counted here only when not already counted as a newer-data update above, so a
                // note is counted once.
                if (!bEdit) updated++;

            } else {
                // Position of the existing note among basicNote's children, compared with its
                // source index to decide whether to move it.
                int positionPos = basicNote.getChildren().indexOf(search);
                if (copied > 1) {
                    if (positionParent != positionPos) {
                        if (positionParent <= basicNote.getChildren().size() - 1) {
                            // Moving down uses addChildAfter because attachNear takes the note out
                            // first, e.g. [S,A,B] with S going to 2: reference B, removal gives
                            // [A,B], B at 1, insert at 2 gives [A,B,S]. Moving up uses
                            // addChildBefore: [A,B,S] to 0 gives [S,A,B].
                            if (positionParent > positionPos)
                                basicNote.addChildAfter(search, basicNote.getChildren().get(positionParent));
                            else
                                basicNote.addChildBefore(search, basicNote.getChildren().get(positionParent));
                        } else
                            basicNote.addChildBottom(search);
                        if (!bEdit) updated++;
                    }
                }
            }
        }

        if (bEdit) {
            currentNote.setKeyword(fromNote.getKeyword());
            currentNote.setTitle(fromNote.getTitle());
            currentNote.setValue(fromNote.getValue());
            currentNote.setDate(fromNote.getDate());
            currentNote.setSort(fromNote.getSort());
            currentNote.setReminderDate(fromNote.getReminderDate());
            currentNote.setReminderCheckDays(fromNote.getReminderCheckDays());
            currentNote.setReminderPeriod(fromNote.getReminderPeriod());
            currentNote.setReminderDone(fromNote.getReminderDone());
            currentNote.setFlags(fromNote.getFlags());

            currentNote.setMap(fromNote.getMap());
        }

        // Reports notes whose data was replaced, and also notes with an active reminder, which
        // includes existing ones left unchanged.
        if (bUpdated || currentNote.isReminderActive()) {
            changedReminders.add(currentNote);
        }

        for (MyNote mNote : fromNote.getChildren()) {
            MyNote subNote = copyMissingSubtree(mNote, currentNote, changedReminders);
        }
        return currentNote;
    }

    /**
     * Adds only notes whose id does not exist in the target tree, at the bottom of toNote with the
     * source id. Existing notes are never changed or moved.
     */
    private static MyNote copyNewSubtree(MyNote fromNote, MyNote toNote, List<MyNote> changedReminders) {
        copied++;

        MyNote note;

        MyNote found = findById(toNote.getRootNote(), fromNote.getId());
        if (found == null) {                                                    // add note
            note = new MyNote();
            note.setId(fromNote.getId());
            note.setKeyword(fromNote.getKeyword());
            note.setTitle(fromNote.getTitle());
            note.setValue(fromNote.getValue());
            note.setDate(fromNote.getDate());
            note.setSort(fromNote.getSort());
            note.setReminderDate(fromNote.getReminderDate());
            note.setReminderCheckDays(fromNote.getReminderCheckDays());
            note.setReminderPeriod(fromNote.getReminderPeriod());
            note.setReminderDone(fromNote.getReminderDone());
            note.setFlags(fromNote.getFlags());

            note.setMap(fromNote.getMap());

            toNote.addChildBottom(note);
            created++;
            if (note.isReminderActive()) changedReminders.add(note);
        } else {
            // For an existing id the walk continues with toNote as the parent, so new descendants
            // of an existing note are added under toNote itself rather than under the found note.
            note = toNote;
        }

        for (MyNote fromChild : fromNote.getChildren()) {
            copyNewSubtree(fromChild, note, changedReminders);
        }
        return note;
    }


    // ---------------------------------- keywords   --------------------------------------------------------------------

    public String getKeyword() {
        return MyNoteGetKeyword(nativePtr);
    }

    /**
     * Collects from the whole tree, starting at the root, not only from this note's subtree.
     */
    public ArrayList<String> getKeywords() {
        return collectKeywords(getRootNote());
    }

    /**
     * Pre-order walk that returns trimmed, distinct keywords in first-seen order, leaving out
     * date-template keys; each child's list is merged with the same filter and duplicate check.
     */
    private ArrayList<String> collectKeywords(MyNote note) {
        ArrayList<String> keywords = new ArrayList<>();
        String noteKeywords = note.getKeyword();

        // Keywords are separated by "_>_"; an empty keyword splits into one empty piece, which the
        // length check skips.
        for (String key : noteKeywords.split("_>_")) {
            if (key.length() > 0) {
                boolean isDateTemplate = false;
                // Keys shorter than six characters are never treated as date templates.
                if (key.length() >= 6) {
                    String prefix = DateTemplate.templatePrefix(DateTemplate.extractTemplate(key));
                    for (int k = 0; k < DateTemplate.TEMPLATE_PREFIXES.length; k++) {
                        if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[k])) {
                            isDateTemplate = true;
                        }
                    }
                }
                if (!isDateTemplate) {
                    key = key.trim();
                    if (!keywords.contains(key)) {
                        keywords.add(key);
                    }
                }
            }
        }

        // Child lists arrive already trimmed and filtered; the loop below keeps only keys not seen
        // yet, so the first occurrence in tree order fixes the position.
        for (MyNote child : note.getChildren()) {
            ArrayList<String> subKeywords = collectKeywords(child);
            for (int i = 0; i < subKeywords.size(); i++) {
                String key = subKeywords.get(i);
                if (key.length() > 0) {
                    boolean isDateTemplate = false;
                    if (key.length() >= 6) {
                        String prefix = DateTemplate.templatePrefix(DateTemplate.extractTemplate(key));
                        for (int k = 0; k < DateTemplate.TEMPLATE_PREFIXES.length; k++) {
                            if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[k])) {
                                isDateTemplate = true;
                            }
                        }
                    }
                    if (!isDateTemplate) {
                        key = key.trim();
                        if (!keywords.contains(key)) {
                            keywords.add(key);
                        }
                    }
                }
            }
        }

        return keywords;
    }

    //---------------------------------           words lists     -----------------------------------------------------

    public static ArrayList<String> getAllWords() {
        // Collects tags from the descendants of the current note, not from the note itself, then
        // sorts them ignoring case; without a current note the list is empty.
        ArrayList<String> lst = new ArrayList<>();

        MyNote start = MainApplication.getCurrentNote();
        if (start != null) {
            collectWords(lst, start);
            Collections.sort(lst, String.CASE_INSENSITIVE_ORDER);
        }

        return lst;
    }

    public static ArrayList<String> getAllCodewords() {
        // Same walk as getAllWords, but codewords are kept as stored and compared case-sensitively
        // for duplicates.
        ArrayList<String> lst = new ArrayList<>();

        MyNote start = MainApplication.getCurrentNote();
        if (start != null) {
            collectCodewords(lst, start);
            Collections.sort(lst, String.CASE_INSENSITIVE_ORDER);
        }

        return lst;
    }

    private static void collectWords(ArrayList<String> wordsList, MyNote start) {
        for (MyNote note : start.getChildren()) {
            String tags = note.getTags();
            if (!tags.isEmpty()) {
                // Tags are lowercased and split on runs of whitespace, so "Work  home" yields
                // "work" and "home"; empty pieces from leading spaces are skipped.
                String[] tagsList = tags.toLowerCase().split("\\s+");
                for (String tag : tagsList) {
                    if (!tag.isEmpty() && !wordsList.contains(tag)) wordsList.add(tag);
                }
            }

            collectWords(wordsList, note);
        }
    }

    private static void collectCodewords(ArrayList<String> wordsList, MyNote start) {
        for (MyNote note : start.getChildren()) {
            String codeword = note.getCodeword();
            // The exact codeword text is compared, so codewords differing only in case are both
            // kept.
            if (!codeword.isEmpty()) if (! wordsList.contains(codeword))
                wordsList.add(codeword);
            collectCodewords(wordsList, note);
        }
    }

}
