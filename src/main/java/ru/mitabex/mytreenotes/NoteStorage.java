package ru.mitabex.mytreenotes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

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

import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.settings.AppPreferences;

@SuppressWarnings({"CanBeFinal", "UnusedReturnValue"})
public class NoteStorage {

    public enum StorageStatus {OK, ERROR, INTERNAL_MEMORY_VISIBLE_IS_NOT_AVAILABLE, FILE_NOT_FOUND, DATABASE_CORRUPTED, WRONG_PASSWORD, DECRYPT_ERROR, DATABASE_VERSION_NEWER, SD_CARD_IS_NOT_AVAILABLE}

    public static Boolean isCreatingDefault = false;

    private final static String databaseVersion = "8";

    private Context context;
    private final AppPreferences settings = MainApplication.getDataStore();

    private static NoteStorage instance;
    private Document xmlDocument = null;

    private static int writtenCount;
    private static int readCount;

    public static long lastSaveTime = 0;
    public static boolean isLocked = false;
    public static int lastError = 0;

    private NoteStorage() {
        // Restrict the constructor from being instantiated
    }

    /**
     * Parses the nodes from a NodeList and constructs the note structure.
     *
     * @param nodes the NodeList containing the XML nodes
     * @param note  the parent note to which the parsed notes will be added
     * @param ver   the version of the database
     */
    @SuppressWarnings("ConstantConditions")
    private void parseNodes(NodeList nodes, MyNote note, int ver) {
        MyNote				item;								// Current note object
        String				id;									// Note ID
        String				title;								// Note title
        String				value;								// Note value
        String				keyword;							// Note keyword
        int					sort;								// Note sort order
        long				reminderDate;						// Reminder date timestamp
        int					reminderCheckDays;					// Number of days to check for reminders
        int					reminderPeriod;						// Reminder period in days
        long				reminderDone;						// Reminder done timestamp
        int					flags;								// Note flags
        String				map;								// Map data associated with the note
        long				date;								// Note creation date timestamp

        item = note;
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equalsIgnoreCase("T")) {
                    if (node.hasAttributes()) {
                        id = "";
                        title = "";
                        value = "";
                        keyword = "";
                        map = "";
                        date = 0;
                        reminderDate = 0;
                        reminderCheckDays = 0;
                        reminderPeriod = 0;
                        reminderDone = 0;
                        sort = 0;
                        flags = 0;
                        NamedNodeMap nodeMap = node.getAttributes();
                        int nlen = nodeMap.getLength();
                        for (int j = 0; j < nlen; j++) {
                            Node tempNode = nodeMap.item(j);
                            if (tempNode.getNodeName().equalsIgnoreCase("id"))
                                id = tempNode.getNodeValue();
                            if (tempNode.getNodeName().equalsIgnoreCase("title"))
                                title = tempNode.getNodeValue();
                            if (tempNode.getNodeName().equalsIgnoreCase("value"))
                                value = tempNode.getNodeValue();
                            if (tempNode.getNodeName().equalsIgnoreCase("keyword"))
                                keyword = tempNode.getNodeValue();
                            if (tempNode.getNodeName().equalsIgnoreCase("sort")) {
                                sort = 0;
                                try {
                                    sort = Integer.parseInt(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("date")) {
                                date = 0;
                                try {
                                    date = Long.parseLong(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("reminderDate")) {
                                reminderDate = 0;
                                try {
                                    reminderDate = Long.parseLong(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("reminderCheckDays")) {
                                reminderCheckDays = 0;
                                try {
                                    reminderCheckDays = Integer.parseInt(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("reminderPeriod")) {
                                reminderPeriod = 0;
                                try {
                                    reminderPeriod = Integer.parseInt(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("reminderDone")) {
                                reminderDone = 0;
                                try {
                                    reminderDone = Long.parseLong(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("flags")) {
                                flags = 0;
                                try {
                                    flags = Integer.parseInt(tempNode.getNodeValue());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("textToSpeech")) {
                                if (flags == 0) {
                                    flags = 0;
                                    try {
                                        flags = Integer.parseInt(tempNode.getNodeValue());
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                            }
                            if (tempNode.getNodeName().equalsIgnoreCase("map")) {
                                map = tempNode.getNodeValue();
                            }
                        }
                        if (item != null) {
                            if (ver < 5) {
                                if (id.equals("0"))
                                    id = "ROOT";
                                else
                                    id = MyNote.generateId();
                            }
                            if (id.isEmpty()) {
                                id = MyNote.generateId();
                            }
                            if (item.getId() != null
                                    && item.getId().equals("ROOT")
                                    && id.equals("ROOT")) {
                                item.setKeyword(keyword);
                                item.setSort(sort);
                                item.setDate(date);
                                item.setMap(map);
                                item.setFlags(flags);
                            } else {
                                readCount++;
                                item = item.addNote(id,
                                        title,
                                        value,
                                        keyword,
                                        sort,
                                        date,
                                        reminderDate,
                                        reminderCheckDays,
                                        reminderPeriod,
                                        (node.hasChildNodes() && settings.isFolderMode() && ((flags >> 8) & 0x1) != 1) ? flags | 0x100 : flags,
                                        reminderDone,
                                        map);
                                if (ver < 6) {
                                    item.updateUrlFlags();
                                }
                            }
                        } else {
                            item = null;
                        }
                    } else {
                        item = null;
                    }
                    if (node.hasChildNodes() && item != null) {
                        parseNodes(node.getChildNodes(), item, ver);
                    }
                    // The next sibling belongs to the same parent again
                    item = note;
                } else if (node.hasChildNodes()) {
                    parseNodes(node.getChildNodes(), item, ver);
                }
            }

        }
    }

    /**
     * Writes the notes to an XML serializer.
     *
     * @param note       the parent note whose children will be written
     * @param serializer the XmlSerializer to write the XML data
     */
    private void writeNotes(MyNote note, XmlSerializer serializer) {
        ArrayList<MyNote> children = note.getChildren();
        for (MyNote item : children) {
            try {
                writtenCount++;
                // <T id="..." date="..." title="..." ...>
                // </T>
                serializer.startTag(null, "T");
                serializer.attribute(null, "id", item.getId());
                serializer.attribute(null, "date", String.valueOf(item.getDate()));

                if (!item.getTitle().isEmpty())
                    serializer.attribute(null, "title", item.getTitle());
                if (!item.getValue().isEmpty())
                    serializer.attribute(null, "value", item.getValue());
                if (!item.getKeyword().isEmpty())
                    serializer.attribute(null, "keyword", item.getKeyword());
                if (item.isSorted())
                    serializer.attribute(null, "sort", String.valueOf(item.getSort()));

                if (item.hasReminderDate())
                    serializer.attribute(null, "reminderDate", String.valueOf(item.getReminderDate()));

                if (item.getReminderCheckDays() > 0)
                    serializer.attribute(null, "reminderCheckDays", String.valueOf(item.getReminderCheckDays()));
                if (item.getReminderPeriod() > 0)
                    serializer.attribute(null, "reminderPeriod", String.valueOf(item.getReminderPeriod()));
                if (item.getReminderDone() != 0) {
                    serializer.attribute(null, "reminderDone", String.valueOf(item.getReminderDone()));
                }
                if (item.getFlags() > 0) {
                    serializer.attribute(null, "flags", String.valueOf(item.getFlags()));
                }
                if (!item.getMap().isEmpty())
                    serializer.attribute(null, "map", item.getMap());

                if (item.getChildCount() > 0)
                    writeNotes(item, serializer);
                serializer.endTag(null, "T");
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized NoteStorage getInstance() {
        if (instance == null)
            instance = new NoteStorage();
        return instance;
    }

    public static int getWrittenCount() {
        return writtenCount;
    }

    public static int getReadCount() {
        return readCount;
    }

    private void fixNoteIds(MyNote note) {
        if (note.getId().isEmpty()) {
            note.setId(MyNote.generateId());
        }
        if (note.getDate() == 0) {
            note.updateDate();
        }
        ArrayList<MyNote> children = note.getChildren();
        for (MyNote item : children) {
            fixNoteIds(item);
        }
    }

    /**
     * {@code readDatabase} method reads the database from the provided {@code InputStream} and
     * populates the provided {@code MyNote} object with the data.
     *
     * @param note      the {@code MyNote} object to populate
     * @param is        the {@code InputStream} to read from
     * @param isCrypted {@code boolean} value selecting which key is used to decrypt the data
     * @return {@code StorageStatus} value indicating the storage status of the database.
     * Possible values are:
     * <ul>
     *     <li>{@code ERROR} - if there was an error reading the data
     *     <li>{@code FILE_NOT_FOUND} - if the note is null or the data could not be found
     *     <li>{@code DATABASE_CORRUPTED} - if the database is corrupted
     *     <li>{@code WRONG_PASSWORD} - if the password is incorrect
     *     <li>{@code DECRYPT_ERROR} - if the data could not be decrypted
     *     <li>{@code DATABASE_VERSION_NEWER} - if the database version is newer than the app version
     *     <li>{@code OK} - if the database was read successfully
     * </ul>
     */
    public StorageStatus readDatabase(MyNote note, InputStream is, boolean isCrypted) {
        if (note.isNull())
            return StorageStatus.FILE_NOT_FOUND;

        readCount = 0;
        Long date = (long) 0;
        int ver = 0;
        StorageStatus storageStatus = StorageStatus.OK;
        StringBuilder fileContent = new StringBuilder();

        // Read the file content into a string
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String strLine;
        try {
            while ((strLine = reader.readLine()) != null) {
                fileContent.append(strLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.ERROR;
        }

        if (storageStatus != StorageStatus.OK) return storageStatus;

        // If the content is not encrypted, use it directly. Otherwise, decrypt it.
        String xmlContent = "";
        if (fileContent.toString().substring(0, 5).compareTo("<?xml") == 0) {
            xmlContent = fileContent.toString();
        } else {
            try {
                if (isCrypted) {
                    xmlContent = MainApplication.getCryptoProvider().decrypt(fileContent.toString(), MainApplication.getCryptoProvider().deriveKey(AppUtils.lastText).getEncoded());
                } else {
                    xmlContent = MainApplication.getCryptoProvider().decrypt(fileContent.toString(), MainApplication.getCryptoProvider().deriveKey(AppUtils.lastTitle).getEncoded());
                }
                if (xmlContent.length() <= 0) {
                    storageStatus = StorageStatus.WRONG_PASSWORD;
                }
            } catch (Exception e) {
                e.printStackTrace();
                storageStatus = StorageStatus.DECRYPT_ERROR;
            }
        }

        if (storageStatus != StorageStatus.OK) return storageStatus;

        // Parse the XML DOM
        try {
            InputSource inputSource = new InputSource(new StringReader(xmlContent));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            xmlDocument = dBuilder.parse(inputSource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.FILE_NOT_FOUND;
        } catch (ParserConfigurationException
                 | SAXException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.DATABASE_CORRUPTED;
        } catch (IOException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.ERROR;
        }

        if (storageStatus != StorageStatus.OK) return storageStatus;

        // Check the database version. If it's correct and is not too new, use it to parse nodes. Otherwise, report an error and add an empty note
        boolean isDatabaseCorrect = true;
        if (xmlDocument != null && xmlDocument.hasChildNodes()) {
            Node item = xmlDocument.getChildNodes().item(0);
            if (item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equalsIgnoreCase("DB")) {
                if (item.hasAttributes()) {
                    NamedNodeMap nodeMap = item.getAttributes();
                    for (int j = 0, nlen = nodeMap.getLength(); j < nlen; j++) {
                        Node tempNode = nodeMap.item(j);
                        if (tempNode.getNodeName().equalsIgnoreCase("ver")) {
                            ver = 0;
                            try {
                                ver = Integer.parseInt(tempNode.getNodeValue());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (tempNode.getNodeName().equalsIgnoreCase("date")) {
                            date = (long) 0;
                            try {
                                date = Long.parseLong(tempNode.getNodeValue());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }

                }

            } else {
                isDatabaseCorrect = false;
            }
        } else {
            isDatabaseCorrect = false;
        }

        int ver2 = Integer.parseInt(databaseVersion);
        if (!isDatabaseCorrect || ver <= 0) {
            storageStatus = StorageStatus.DATABASE_CORRUPTED;
        } else if (ver2 < ver) {
            storageStatus = StorageStatus.DATABASE_VERSION_NEWER;
        }

        if (storageStatus == StorageStatus.OK && xmlDocument != null && xmlDocument.hasChildNodes()) {
            parseNodes(xmlDocument.getChildNodes(), note, ver);
        } else {
            note.addChildBottom(new MyNote()); // Add an empty note
        }
        xmlDocument = null;
        if (storageStatus == StorageStatus.OK) {
            lastSaveTime = date;
        }
        return storageStatus;
    }

    /**
     * The readDatabaseFile method takes a MyNote object, a path for the file, and a boolean to
     * indicate whether the file is encrypted or not, and returns a StorageStatus object.
     *
     * @param note      the MyNote object to be filled with the data from the file
     * @param path      the path for the file
     * @param isCrypted a boolean indicating whether the file is encrypted or not
     * @return a StorageStatus object
     */
    public StorageStatus readDatabaseFile(MyNote note, String path, boolean isCrypted) {
        StorageStatus storageStatus = StorageStatus.OK;
        File fl = new File(path);

        if (!fl.exists()) return StorageStatus.FILE_NOT_FOUND;
        if (fl.length() <= 56) return StorageStatus.DATABASE_CORRUPTED;
        try {
            FileInputStream filin = new FileInputStream(fl);
            storageStatus = readDatabase(note, filin, isCrypted);
            filin.close();
        } catch (IOException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.ERROR;
        }

        return storageStatus;
    }

    /**
     * The writeDatabase method takes in a MyNote object, an OutputStream object, and a byte array,
     * and writes the MyNote object to the OutputStream, encrypting it if necessary.
     *
     * @param note     the MyNote object to be written to the OutputStream
     * @param os       the OutputStream object to write the MyNote object to
     * @param password the byte array containing the password to use for encryption, or null if no
     *                 encryption is necessary
     */
    public void writeDatabase(MyNote note, OutputStream os, byte[] password) {
        writtenCount = 0;

        // Create an output stream for the XML data
        ByteArrayOutputStream fs = new ByteArrayOutputStream();

        var lastModified = SecureData.getInstance().currentTimeMillis();

        // Create an XML serializer
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fs, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "DB");
            serializer.attribute(null, "ver", databaseVersion);
            serializer.attribute(null, "date", String.valueOf(lastModified));
            serializer.startTag(null, "T");
            serializer.attribute(null, "id", note.getId());
            serializer.attribute(null, "date", String.valueOf(note.getDate()));
            serializer.attribute(null, "title", note.getTitle());
            if (!note.getValue().isEmpty()) {
                serializer.attribute(null, "value", note.getValue());
            }
            if (!note.getKeyword().isEmpty()) {
                serializer.attribute(null, "keyword", note.getKeyword());
            }
            if (note.getSort() > 0)
                serializer.attribute(null, "sort", String.valueOf(note.getSort()));
            if (!note.getMap().isEmpty()) {
                serializer.attribute(null, "map", note.getMap());
            }
            if (note.getFlags() > 0)
                serializer.attribute(null, "flags", String.valueOf(note.getFlags()));
            if (!note.getId().equalsIgnoreCase("ROOT")) {
                writtenCount++;

                if (note.hasReminderDate()) {
                    serializer.attribute(null, "reminderDate", String.valueOf(note.getReminderDate()));
                }
                if (note.getReminderCheckDays() > 0) {
                    serializer.attribute(null, "reminderCheckDays", String.valueOf(note.getReminderCheckDays()));
                }
                if (note.getReminderPeriod() > 0) {
                    serializer.attribute(null, "reminderPeriod", String.valueOf(note.getReminderPeriod()));
                }
                if (note.getReminderDone() != 0) {
                    serializer.attribute(null, "reminderDone", String.valueOf(note.getReminderDone()));
                }
            }

            writeNotes(note, serializer);
            serializer.endTag(null, "T");
            serializer.endTag(null, "DB");
            serializer.endDocument();
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        String fileContent = "";

        // If password is not null, encrypt the file content
        if (password != null) {
            fileContent = MainApplication.getCryptoProvider().encrypt(fs.toString(), password);
        } else {
            // If password is null, use the file content as-is
            fileContent = fs.toString();
        }

        // Create an OutputStreamWriter to write the file content
        OutputStreamWriter myOutWriter = new OutputStreamWriter(os);

        // Write the file content and close the OutputStreamWriter
        try {
            myOutWriter.write(fileContent);
            myOutWriter.flush();
            myOutWriter.close();
            if (!isCreatingDefault)
                lastSaveTime = lastModified;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method takes in a MyNote object, a String representing the filename, a byte array for
     * a password, and an integer for the storage type, and exports the MyNote object to the
     * specified file with the specified password and storage type.
     *
     * @param note        The MyNote object to be exported
     * @param filename    The filename of the file
     * @param password    The byte array for the password
     * @param storageType The storage type
     */
    public void exportDatabase(MyNote note, String filename, byte[] password, int storageType) {
        String path = "";
        if (storageType == AppUtils.storedIntC) {
            path = StoragePaths.getExchangePath();
        } else if (storageType == AppUtils.storedIntD) {
            path = StoragePaths.getSecondaryExchangePath();
        }

        if (path.isEmpty()) {
            if (storageType == AppUtils.storedIntC) {
                Toast.makeText(this.context, R.string.toast_text_internal_memory_visible_is_not_available, Toast.LENGTH_SHORT).show();
            } else if (storageType == AppUtils.storedIntD) {
                Toast.makeText(this.context, R.string.toast_text_sd_card_is_not_available, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Build the target file path
        File directory = new File(path);
        File f = new File(directory, filename);

        try {
            // Create the output stream
            FileOutputStream fileOut = new FileOutputStream(f);

            // Write the database to the file
            writeDatabase(note, fileOut, password);

            // Close the output stream
            fileOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The {@code readEncryptedDatabase} method reads the database file into the provided {@code MyNote}
     * object, and returns the {@code StorageStatus} of the file read.
     *
     * @param note the {@code MyNote} object to populate
     * @param file the path of the database file
     * @return the {@code StorageStatus} indicating the status of the file read
     */
    public StorageStatus readEncryptedDatabase(MyNote note, String file) {
        StorageStatus storageStatus;
        File fl = new File(file);

        // Check if the file exists
        if (!fl.exists()) return StorageStatus.FILE_NOT_FOUND;

        // Check the size of the file
        if (fl.length() <= 56) return StorageStatus.DATABASE_CORRUPTED;

        // Read the database
        try {
            FileInputStream filin = new FileInputStream(fl);
            storageStatus = readDatabase(note, filin, true);
            filin.close();
        } catch (IOException e) {
            e.printStackTrace();
            storageStatus = StorageStatus.ERROR;
        }

        return storageStatus;
    }

    /**
     * The copyToTempFile() method takes in a string representing the location of the file to be
     * copied. It then creates a temporary file in the exchange directory and copies the file from
     * the location given to the temporary file. The method then returns the path of the temporary
     * file.
     *
     * @param location the location of the file to be copied
     * @return the path of the temporary file
     */
    public String copyToTempFile(String location) {
        File fl = new File(location);
        if (!fl.exists()) return "";

        // Get path of the exchange directory
        File exchDir = new File(StoragePaths.getExchangePath());

        File tempfile = null;

        // Create a temporary file in the exchange directory
        try {
            tempfile = File.createTempFile("temporary", ".tmp", exchDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempfile == null)
            return "";

        // Copy the file from the location given to the temporary file
        try (FileInputStream fis = new FileInputStream(fl);
             FileOutputStream fos = new FileOutputStream(tempfile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            tempfile.delete();
            return "";
        }

        // Return the path of the temporary file
        return tempfile.getPath();
    }

    /**
     * The isValidDatabaseFile(String file) method checks if a given file exists, is long enough
     * and does not start with an XML header.
     *
     * @param file the path of the file to be checked
     * @return true if the file passes the checks, false otherwise
     */
    public boolean isValidDatabaseFile(String file) {
        File fl = new File(file);

        return isDatabaseFile(fl);
    }

    /**
     * The deleteFile method is used to delete a file from the file system.
     *
     * @param file The file path of the file to be deleted.
     * @return boolean If the file was successfully deleted or not.
     */
    public boolean deleteFile(String file) {
        File fl = new File(file);

        return fl.exists() && fl.delete();
    }

    /**
     * Returns an ArrayList of NoteItem objects representing backup files that match a given string.
     *
     * @param strFind the string to search for in backup file names
     * @return an ArrayList of NoteItem objects representing backup files
     */
    public ArrayList<NoteItem> listBackupFiles(String strFind) {
        ArrayList<NoteItem> files = new ArrayList<>();
        File pathA;
        File pathC;
        File[] ent;

        String[] paths = new String[]{StoragePaths.getExchangePath(), StoragePaths.getSecondaryExchangePath()};
        for (int i = 0; i <= 1; i++) {
            String item = paths[i];

            if (item.isEmpty()) continue;
            pathA = new File(item);
            ent = pathA.listFiles();
            if (ent != null) {
                for (File file : ent) {
                    if (file.isFile()) {
                        pathC = file;
                        if (pathC.getName().toLowerCase(Locale.getDefault()).contains(strFind) && pathC.length() > 56) {
                            NoteItem ni = new NoteItem(pathC.getName(), new Date(pathC.lastModified()));
                            ni.setSelected(getInstance().isDatabaseFile(pathC));
                            if (i == 0) {
                                ni.setType(AppUtils.storedIntC);
                            } else
                                ni.setType(AppUtils.storedIntD);
                            ni.setSize(pathC.length());
                            ni.setPath(pathC.getPath());
                            files.add(ni);
                        }
                    }
                }
            }
        }
        Collections.sort(files, new DateComparator());

        return files;
    }

    /**
     * Checks if an input stream is encrypted.
     * The method reads the first line of the input stream and checks for the presence of an XML header,
     * which is present only in unencrypted streams. The stream is closed afterwards.
     *
     * @param is the input stream to check
     * @return true if the stream is encrypted, false otherwise
     */
    public boolean isEncryptedStream(InputStream is) {
        boolean res = false;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String strLine = reader.readLine();
            reader.close();
            is.close();
            // If the first line of the stream does not contain the XML header,
            // then the stream is encrypted.
            if (strLine != null && !strLine.startsWith("<?xml")) {
                res = true;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return res;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public boolean isDatabaseFile(File fl) {
        boolean res = false;
        if (!fl.exists()) return false;
        if (fl.length() <= 56) return false;
        try {
            FileInputStream filin = new FileInputStream(fl);
            if (isEncryptedStream(filin)) {
                res = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void createFolders() {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                String path = StoragePaths.getExternalPath();

                if (!path.isEmpty()) {
                    File fl;
                    path = path + File.separator + "MyTreeNotes";
                    fl = new File(path);
                    if (!fl.exists()) {
                        fl.mkdirs();
                    }
                    fl = new File(path + File.separator + "Exchange");
                    if (!fl.exists()) {
                        fl.mkdirs();
                    }

                    fl = new File(path + File.separator + "Backup");
                    if (!fl.exists()) {
                        fl.mkdirs();
                    }

                    fl = new File(path + File.separator + "Pictures");
                    if (!fl.exists()) {
                        fl.mkdirs();
                    }

                    fl = new File(path + File.separator + "TXT");
                    if (!fl.exists()) {
                        fl.mkdirs();
                    }
                }

                path = StoragePaths.getSecondaryStoragePath();
                if (!path.isEmpty()) {
                    path = path + File.separator + "Backup";
                    File fl2 = new File(path);
                    if (!fl2.exists()) {
                        fl2.mkdirs();
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    public boolean createDefaultDatabase() {
        File databaseFile = new File(this.context.getFilesDir().getPath() + File.separator + "MyTreeNotes.mtnt");

        if (databaseFile.exists() && databaseFile.length() > 0) return false;

        int rawID;
        rawID = R.raw.base_default_en;

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            rawID = R.raw.base_default_ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
            rawID = R.raw.base_default_de;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
            rawID = R.raw.base_default_fr;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("it"))
            rawID = R.raw.base_default_it;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
            rawID = R.raw.base_default_es;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pl"))
            rawID = R.raw.base_default_pl;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("uk"))
            rawID = R.raw.base_default_uk;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("be"))
            rawID = R.raw.base_default_be;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("bg"))
            rawID = R.raw.base_default_bg;

        Calendar cal = Calendar.getInstance();
        SecureData.usageLevel = 20;
        SecureData.lastCheckTime = cal.getTime().getTime();
        isCreatingDefault = true;

        try {
            try (var deffile = this.context.getResources().openRawResource(rawID);
                 var fs = new FileOutputStream(databaseFile)) {
                int length;
                byte[] buffer = new byte[1024];
                while ((length = deffile.read(buffer)) > 0) {
                    fs.write(buffer, 0, length);
                }
            }

            MyNote loadingNote = new MyNote(null);

            StorageStatus res = loadDatabase(loadingNote);

            if (res == StorageStatus.OK) {
                fixNoteIds(loadingNote);
                saveDatabase(loadingNote);
            }
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    public boolean hasDatabaseFile() {
        File databaseFile = new File(this.context.getFilesDir().getPath() + File.separator + "MyTreeNotes.mtnt");

        return isDatabaseFile(databaseFile);
    }

    /**
     * Loads the database file into the provided {@link MyNote} object.
     *
     * @param note the {@link MyNote} object to load the database file into
     * @return the result of loading the database file as a {@link StorageStatus} object
     */
    public StorageStatus loadDatabase(MyNote note) {
        StorageStatus res;

        res = readDatabaseFile(note, this.context.getFilesDir().getPath() + File.separator + "MyTreeNotes.mtnt", false);

        return res;
    }

    /**
     * Saves the given {@link MyNote} object to the storage. The data is written to a temporary file first
     * (encrypted if a password is set), then the temporary file is renamed to "MyTreeNotes.mtnt" to form
     * the final database file.
     *
     * @param note the {@link MyNote} object to be saved
     * @return true if the database was saved successfully, false otherwise
     */
    public boolean saveDatabase(MyNote note) {
        boolean res = false;
        String path = context.getFilesDir().getPath();
        byte[] key;
        FileOutputStream fs;

        try {
            key = null;
            if (MainApplication.getSearchText() != null)
                key = MainApplication.getCryptoProvider().deriveKey(MainApplication.getSearchText()).getEncoded();
            fs = context.openFileOutput("TempTreeNotes.mtnt", Context.MODE_PRIVATE);
            writeDatabase(note, fs, key);
            fs.close();
            File fl = new File(path + File.separator + "TempTreeNotes.mtnt");
            if (fl.exists()) {
                res = (fl.length() >= 56);
            }
            if (res) { // If the temporary file has been written and is at least 56 bytes long
                File oldf = new File(path + File.separator + "MyTreeNotes.mtnt");
                File newf = new File(path + File.separator + "TempTreeNotes.mtnt");
                res = newf.renameTo(oldf);
            }
        } catch (IOException e) {
            res = false;
        }

        return res;
    }
}
