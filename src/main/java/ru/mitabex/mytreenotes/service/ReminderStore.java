/*
 * Keeps the in-memory list of reminders and mirrors it to an XML file in the app's files
 * directory, loading it once when the singleton is first requested. Callers change items directly
 * through saveItem and saveDoneTime, which save at once. They can also queue items with
 * queuePendingItem and apply them all with commitPending, which saves once and then runs a
 * ReminderTask. Each removal or completion cancels the notification keyed by the item id's hash.
 * Only getInstance is synchronized.
 */
package ru.mitabex.mytreenotes.service;

import android.content.Context;
import android.util.Xml;

import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import ru.mitabex.mytreenotes.MainApplication;

public class ReminderStore {

    /**
     * The data lives in ReminderNotes.nrm; save writes TempReminderNotes.nrm first and renames it
     * over that name.
     */
    private final String FILE_NAME = "ReminderNotes";
    private final String tempFileName = "TempReminderNotes";
    private final String fileExtension = ".nrm";

    /**
     * Written as the ver attribute of the root element; load does not read it.
     */
    private final String formatVersion = "1";

    /**
     * Tag and attribute names of the XML file; load compares them ignoring case, while save writes
     * them exactly as given.
     */
    private final String rootTag = "DB";
    private final String versionAttr = "ver";
    private final String itemTag = "T";
    private final String idAttr = "id";
    private final String titleAttr = "title";
    private final String dateAttr = "date";
    private final String checkDaysAttr = "checkDays";
    private final String periodAttr = "period";
    private final String doneAttr = "done";
    private final String flagsAttr = "flags";
    private final String periodDaysAttr = "periodDays";

    /**
     * items is the persisted list that save writes and indexOf searches. pendingItems is a staging
     * list that only applyPending merges into it, and it is never saved itself.
     */
    private final ArrayList<ReminderItem> items = new ArrayList<>();
    private final ArrayList<ReminderItem> pendingItems = new ArrayList<>();

    /**
     * Created lazily; the constructor reads the file, so the first getInstance call does disk I/O
     * while holding the class lock.
     */
    private static ReminderStore instance = null;

    private ReminderStore() {
        load();
    }

    public static synchronized ReminderStore getInstance() {
        if (instance == null) {
            instance = new ReminderStore();
        }
        return instance;
    }

    private void load() {
        Context context = null;
        // A null application context makes the path lookup throw, which is caught, so the store
        // simply starts empty.
        context = MainApplication.getAppContext();
        File file;
        try {
            file = new File(context.getFilesDir().getPath() + File.separator + FILE_NAME + fileExtension);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        if (!file.exists()) return;
        // files this short hold no reminders
        if (file.length() <= 56) return;
        try {
            FileInputStream fis = new FileInputStream(file);
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, so line breaks are dropped before parsing; the
            // reader uses the platform default charset.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            fis.close();
            String xml = sb.toString();
            if (xml.isEmpty()) return;
            InputSource is = new InputSource(new StringReader(xml));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Node child;
            boolean structureOK = false;
            // Only the document's first child counts: it must be an element named DB in any letter
            // case, or nothing is loaded.
            if (doc != null) {
                if (doc.hasChildNodes()) {
                    child = doc.getChildNodes().item(0);
                    if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equalsIgnoreCase(rootTag)))
                        structureOK = true;
                }
                if (!structureOK) return;
                NodeList t_nodes = doc.getChildNodes().item(0).getChildNodes();

                if (t_nodes.getLength() > 0) {
                    for (int i = 0; i < t_nodes.getLength(); i++) {
                        child = t_nodes.item(i);
                        // Non-element children such as whitespace text, and elements with other
                        // names, are skipped.
                        if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equalsIgnoreCase(itemTag))) {
                            if (child.hasAttributes()) {
                                String id = "";
                                String title = "";
                                long date = 0;
                                long doneDate = 0;
                                int checkDays = 0;
                                int period = 0;
                                int flags = 0;
                                int periodDays = 0;
                                NamedNodeMap attributes = child.getAttributes();
                                // Attributes may appear in any order. A numeric one that fails to
                                // parse keeps its default of 0, so date="abc" yields 0 and the
                                // item is then dropped.
                                for (int j = 0; j < attributes.getLength(); j++) {
                                    Node attributeNode = attributes.item(j);
                                    if (attributeNode.getNodeName().equalsIgnoreCase(idAttr))
                                        id = attributeNode.getNodeValue();
                                    if (attributeNode.getNodeName().equalsIgnoreCase(titleAttr))
                                        title = attributeNode.getNodeValue();
                                    if (attributeNode.getNodeName().equalsIgnoreCase(dateAttr)) {
                                        try {
                                            date = Long.parseLong(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (attributeNode.getNodeName().equalsIgnoreCase(checkDaysAttr)) {
                                        try {
                                            checkDays = Integer.parseInt(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (attributeNode.getNodeName().equalsIgnoreCase(periodAttr)) {
                                        try {
                                            period = Integer.parseInt(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (attributeNode.getNodeName().equalsIgnoreCase(doneAttr)) {
                                        try {
                                            doneDate = Long.parseLong(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (attributeNode.getNodeName().equalsIgnoreCase(flagsAttr)) {
                                        try {
                                            flags = Integer.parseInt(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (attributeNode.getNodeName().equalsIgnoreCase(periodDaysAttr)) {
                                        try {
                                            periodDays = Integer.parseInt(attributeNode.getNodeValue());
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                                // Items need a non-empty id and a positive date. Duplicate ids are
                                // both kept, and indexOf later finds the first.
                                if (id.isEmpty() || (date <= 0)) continue;
                                ReminderItem item = new ReminderItem(id, title, date, checkDays, period, doneDate, flags, periodDays);
                                items.add(item);
                            }
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes all items, in list order, to an indented UTF-8 XML string in memory. It writes
     * that string to the temp file and renames the temp file onto the main name, so the main file
     * is replaced only after the full text was written. An IOException is printed, not reported,
     * and the in-memory items keep their changes.
     */
    private void save() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, rootTag);
            serializer.attribute(null, versionAttr, formatVersion);

            for (int i = 0; i < items.size(); i++) {
                ReminderItem item = items.get(i);
                serializer.startTag(null, itemTag);
                serializer.attribute(null, idAttr, item.getItemId());
                serializer.attribute(null, titleAttr, item.getTitle());
                serializer.attribute(null, dateAttr, String.valueOf(item.getDate()));
                serializer.attribute(null, checkDaysAttr, String.valueOf(item.getCheckDays()));
                serializer.attribute(null, periodAttr, String.valueOf(item.getPeriod()));
                serializer.attribute(null, doneAttr, String.valueOf(item.getDoneTime()));
                serializer.attribute(null, flagsAttr, String.valueOf(item.getFlags()));
                serializer.attribute(null, periodDaysAttr, String.valueOf(item.getPeriodDays()));
                serializer.endTag(null, itemTag);
            }
            serializer.endTag(null, rootTag);
            serializer.endDocument();
            serializer.flush();
            String dataWrite = os.toString();

            FileOutputStream fOut = null;
            OutputStreamWriter osw = null;
            Context context = null;
            context = MainApplication.getAppContext();
            fOut = context.openFileOutput(tempFileName + fileExtension, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(dataWrite);
            osw.flush();
            osw.close();
            fOut.close();
            File file = new File(context.getFilesDir().getPath() + File.separator + tempFileName + fileExtension);
            file.renameTo(new File(context.getFilesDir().getPath() + File.separator + FILE_NAME + fileExtension));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown ids are ignored. A non-zero done time cancels the item's notification, while 0
     * clears the done time without touching notifications. Does not save.
     */
    private void setDoneTime(String id, long millis) {
        int position = indexOf(id);
        if (position >= 0) {
            ReminderItem item = items.get(position);
            item.setDoneTime(millis);
            if (millis != 0) cancelAlarm(position);
        }
    }

    /**
     * New ids are appended at the end; existing ones are updated in place and keep their position.
     */
    private void upsertItem(String id, String title, long date, int checkDays, int period, long done, int flags, int periodDays) {
        int position = indexOf(id);
        if (position < 0) {
            ReminderItem item = new ReminderItem(id, title, date, checkDays, period, done, flags, periodDays);
            items.add(item);
        } else {
            ReminderItem item = items.get(position);
            item.update(title, date, checkDays, period, done, flags, periodDays);
        }
    }

    private void setItemDate(String id, long date) {
        int position = indexOf(id);
        if (position >= 0) {
            ReminderItem item = items.get(position);
            item.setDate(date);
        }
    }

    /**
     * No duplicate check: if one id is queued twice, both entries are applied in order and the
     * later one wins.
     */
    private void addPendingItem(String id, String title, long date, int checkDays, int period, long done, int flags, int periodDays) {
        ReminderItem item = new ReminderItem(id, title, date, checkDays, period, done, flags, periodDays);
        pendingItems.add(item);
    }

    /**
     * The notification is cancelled before removal because cancelAlarm looks the item up by its
     * position.
     */
    private void removeItem(String id) {
        int position = indexOf(id);
        if (position >= 0) {
            cancelAlarm(position);
            items.remove(position);
        }
    }

    /**
     * Cancels the notification whose id is the String hashCode of the item id, with a null tag;
     * for example, item id "a" gives 97.
     */
    private void cancelAlarm(int position) {
        Context context = MainApplication.getAppContext();
        ReminderItem item = items.get(position);
        NotificationManagerCompat.from(context).cancel(item.getItemId().hashCode());
    }

    /**
     * Linear search returning the first matching index, or -1.
     */
    private int indexOf(String id) {
        int result = -1;
        for (int i = 0; i < items.size(); i++) {
            ReminderItem item = items.get(i);
            if (item.getItemId().equals(id)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Cancels each notification and empties the list without saving, so the file keeps the old
     * items until the next save.
     */
    private void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            cancelAlarm(i);
        }
        items.clear();
    }

    private void clearPendingList() {
        pendingItems.clear();
    }

    private void resetAll() {
        pendingItems.clear();
        clearItems();
    }

    /**
     * Repeating pending items are inserted or updated, while non-repeating ones only remove a
     * matching item and are never added. With an empty queue nothing is saved and no task runs.
     */
    private void applyPending() {
        if (pendingItems.size() > 0) {
            for (int i = 0; i < pendingItems.size(); i++) {
                ReminderItem item = pendingItems.get(i);
                if (item.isRepeating())
                    upsertItem(item.getItemId(), item.getTitle(), item.getDate(), item.getCheckDays(), item.getPeriod(), item.getDoneTime(), item.getFlags(), item.getPeriodDays());
                else
                    removeItem(item.getItemId());
            }
            pendingItems.clear();
            save();
            // Runs synchronously on the caller's thread, after the file has been saved.
            new ReminderTask(0).run();
        }
    }

    /**
     * A null date keeps the stored date. The file is rewritten even when the id is unknown.
     */
    public void saveDoneTime(String id, Long date, long done) {
        setDoneTime(id, done);
        if (date != null) setItemDate(id, date);
        save();
    }

    public void saveItem(String id, String title, long date, int checkDays, int period, long done, int flags, int periodDays) {
        // bit 1 of flags decides whether the item is kept
        if (((flags >> 1) & 1) == 1) {
            upsertItem(id, title, date, checkDays, period, done, flags, periodDays);
            save();
            new ReminderTask(id.hashCode()).run();
        } else {
            removeItem(id);
            save();
        }
    }

    /**
     * Only stages the item; items and the file stay unchanged until commitPending.
     */
    public void queuePendingItem(String id, String title, long date, int checkDays, int period, long done, int flags, int periodDays) {
        addPendingItem(id, title, date, checkDays, period, done, flags, periodDays);
    }

    /**
     * Valid positions run from 0 to size()-1 in items order; other positions throw
     * IndexOutOfBoundsException.
     */
    public ReminderItem getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void resetPending() {
        clearPendingList();
    }

    /**
     * Cancels every item's notification and empties both lists without saving, so the file still
     * holds the old reminders until the next save.
     */
    public void clearAllState() {
        resetAll();
    }

    /**
     * Same effect as resetPending: only the staging list is emptied.
     */
    public void discardPending() {
        clearPendingList();
    }

    public void commitPending() {
        applyPending();
    }
}
