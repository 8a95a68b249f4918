/*
 * Finds .txt files under the storage TXT folder, turns chosen ones into child notes of
 * NoteNavigator.currentNote, and deletes files from disk on request. loadFile walks the folder
 * breadth-first and reports NoteItems whose tag holds the subfolder path below the TXT root.
 * importFiles and removeFilesFromDisk rebuild each file's path from StoragePaths.getTxtPath() plus
 * that tag and the name, so they depend on the tag format loadFile writes. With folders on,
 * buildFolderNotes first creates or reuses one classic folder per tag path, and importFiles then
 * finds each file's parent by its tag. Each operation reports back through the listener it was
 * given.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.StoragePaths;

/**
 * Model: scans the filesystem for TXT files, creates MyNote entries, and deletes
 * files after import.
 */
class FileImportModel implements ImportTxtContract.ImportTxtPresenter {

    /**
     * Scans the TXT folder for .txt files (max 100 KB), builds NoteItem list with
     * tag = subdirectory path relative to the MyTreeNotes/TXT root.
     */
    @Override
    public void loadFile(String notesFilename, FilesLoadedListener loadedListener) {
        List<NoteItem> noteItemList = new ArrayList<>();
        String dirPath = StoragePaths.getTxtPath();

        // An empty storage path skips the scan, and the listener still gets an empty list.
        if (!dirPath.isEmpty()) {
            // Tags are cut from the absolute path just after this marker, so a file is tagged only
            // if its path contains it.
            String baseFilter = File.separator + "MyTreeNotes" + File.separator + "TXT";
            File dir = new File(dirPath);
            if (dir.exists()) {
                // The FIFO queue gives a breadth-first walk: directories add their children to the
                // back, so shallower files are listed before deeper ones.
                Queue<File> fifo = new LinkedList<>();
                File[] rootFiles = dir.listFiles();
                if (rootFiles != null) {
                    fifo.addAll(Arrays.asList(rootFiles));
                }
                File fileItem;
                while (!fifo.isEmpty()) {
                    fileItem = fifo.remove();
                    if (fileItem.isDirectory()) {
                        File[] children = fileItem.listFiles();
                        if (children != null) {
                            fifo.addAll(Arrays.asList(children));
                        }
                    } else {
                        // Only files named with a .txt ending and at most 100000 bytes are
                        // offered; directories never reach this branch.
                        if (fileItem.getName().endsWith(".txt") && fileItem.length() <= 100000) {
                            NoteItem noteItem = new NoteItem();
                            noteItem.setName(fileItem.getName());
                            noteItem.setSize(fileItem.length());
                            noteItem.setDate(DateUtils.toDate(fileItem.lastModified()));
                            // Example: for ".../MyTreeNotes/TXT/projects/work/a.txt", base points
                            // just past "TXT" and index at the separator before "a.txt", so the
                            // tag is "/projects/work" with a leading separator.
                            int baseIdx = fileItem.getAbsolutePath().indexOf(baseFilter);
                            int base = baseIdx + baseFilter.length();
                            int index = fileItem.getAbsolutePath().lastIndexOf(File.separator);
                            // A file directly in the TXT root gives base == index, so its tag
                            // stays unset and later code treats it as a root file.
                            if (base < index) {
                                noteItem.setTag(fileItem.getAbsolutePath()
                                        .substring(base, index));
                            }
                            noteItemList.add(noteItem);
                        }
                    }
                }
            }
        }
        // The listener is called once, after the whole tree has been walked.
        loadedListener.onFilesLoaded(noteItemList);
    }

    @Override
    public void deleteFiles(List<NoteItem> filesToDelete, DeleteDoneListener deleteListener) {
        List<NoteItem> deleted = removeFilesFromDisk(filesToDelete);
        deleteListener.onDeleted(deleted);
    }

    /**
     * Deletes the files from disk.
     *
     * @return list of files that were actually deleted
     */
    private List<NoteItem> removeFilesFromDisk(List<NoteItem> files) {
        List<NoteItem> lst = new ArrayList<>();
        String dirPath = StoragePaths.getTxtPath();
        if (!dirPath.isEmpty()) {
            for (NoteItem item : files) {
                // A non-empty tag already starts with a separator, so it is appended directly;
                // only root files need the separator added before the name.
                String pathName = (item.getTag() != null && !item.getTag().isEmpty())
                        ? dirPath + item.getTag() + File.separator + item.getName()
                        : dirPath + File.separator + item.getName();
                File file = new File(pathName);
                // Only files whose deletion succeeds are returned, so the listener never reports
                // files still on disk.
                if (file.delete()) {
                    lst.add(item);
                }
            }
        }
        return lst;
    }

    /**
     * Creates one classic folder note per unique tag path found in the file list,
     * reusing existing classic folders with the same title.
     *
     * @return map from tag path (e.g. "/projects/work") to the created/existing folder MyNote
     */
    private Map<String, MyNote> buildFolderNotes(List<NoteItem> files) {
        final Map<String, MyNote> folderNotes = new androidx.collection.ArrayMap<>();

        // Collect unique non-empty tags preserving insertion order
        List<String> folderPaths = new ArrayList<>();
        for (NoteItem item : files) {
            // A tag shared by many files is handled once, so each folder path is created only one
            // time.
            if (item.getTag() != null && !item.getTag().isEmpty()
                    && !folderPaths.contains(item.getTag())) {
                folderPaths.add(item.getTag());
            }
        }

        for (String folderPath : folderPaths) {
            // Splitting "/projects/work" gives "", "projects" and "work"; the empty first part is
            // skipped below.
            String[] nodes = folderPath.split("/");
            MyNote parentNote = NoteNavigator.currentNote;
            String parentPathName = "";
            for (String nodeName : nodes) {
                if (nodeName.isEmpty()) {
                    continue;
                }
                // The key is the cumulative path, e.g. "/projects" and then "/projects/work",
                // which matches the tag format, so importFiles can look up a file's leaf folder by
                // its tag.
                parentPathName = parentPathName + "/" + nodeName;
                // Sibling tags such as "/projects/work" and "/projects/home" share the "/projects"
                // folder made for the first one.
                if (folderNotes.containsKey(parentPathName)) {
                    // Folder already created — reuse it
                    parentNote = folderNotes.get(parentPathName);
                    continue;
                }
                // Look for an existing classic folder with this title among the parent's children
                boolean found = false;
                // Matching an existing classic folder by title avoids making duplicates when the
                // same folders are imported again.
                if (parentNote.getChildren() != null) {
                    for (MyNote child : parentNote.getChildren()) {
                        if (child.isFolderClassic() && child.getTitle().equals(nodeName)) {
                            found = true;
                            folderNotes.put(parentPathName, child);
                            parentNote = child;
                            break;
                        }
                    }
                }
                // New folders are added at the bottom of the parent, and the walk descends into
                // them so deeper parts of the path nest inside.
                if (!found && parentNote != null) {
                    MyNote makeNote = new MyNote(parentNote);
                    makeNote.setId(MyNote.generateId());
                    makeNote.setTitle(nodeName);
                    makeNote.setFolderClassic(true);
                    parentNote.addChildBottom(makeNote);
                    folderNotes.put(parentPathName, makeNote);
                    parentNote = makeNote;
                }
            }
        }
        return folderNotes;
    }

    @Override
    public void importFiles(List<NoteItem> filesToImport, boolean useFolders, boolean trimExtension,
                            ImportDoneListener importListener) {
        String dirPath = StoragePaths.getTxtPath();
        if (!dirPath.isEmpty()) {
            // Folders must be built before the loop, because each file's parent is found in this
            // map.
            Map<String, MyNote> folderNotes = useFolders
                    ? buildFolderNotes(filesToImport) : new androidx.collection.ArrayMap<String, MyNote>();

            for (NoteItem item : filesToImport) {
                // With folders off, or for a root file, the lookup is skipped and the file lands
                // directly under the current note.
                MyNote parent = useFolders
                        && item.getTag() != null && !item.getTag().isEmpty()
                        ? folderNotes.get(item.getTag()) : null;
                if (parent == null) {
                    parent = NoteNavigator.currentNote;
                }
                String fileName = (item.getTag() != null && !item.getTag().isEmpty())
                        ? dirPath + item.getTag() + File.separator + item.getName()
                        : dirPath + File.separator + item.getName();
                MyNote makeNote = new MyNote(parent);
                makeNote.setId(MyNote.generateId());
                // The cut is made at the last ".txt", so "notes.txt" becomes "notes"; loadFile
                // only offers names with this ending.
                String title = trimExtension
                        ? item.getName().substring(0,
                                item.getName().lastIndexOf(".txt"))
                        : item.getName();
                makeNote.setTitle(title);
                String text = AppUtils.readTextFile(fileName);
                makeNote.setValue(text);
                // Text is read and URL flags updated before the note is attached to its parent.
                makeNote.updateUrlFlags();
                parent.addChildBottom(makeNote);
            }
            // The listener gets the full input list, not only files that were read, and it is not
            // called at all when the storage path is empty.
            importListener.onImported(filesToImport);
        }
    }
}
