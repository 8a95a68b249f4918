/*
 * Connects the import view to the file model: loadFiles passes the scanned files to the view,
 * importSelected imports, saves and may delete, and deleteFiles tells the view which files left
 * the disk. Each result arrives through a listener callback, and the view is updated only from
 * those callbacks. On a failed save, importSelected restores the note tree from a snapshot so the
 * database and the tree stay in step.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;

/**
 * Presenter: coordinates between the import view and the file model.
 */
class ImportPresenter implements ImportTxtContract.ImportTxtModel {

    private final ImportTxtContract.ImportTxtView view;
    private final ImportTxtContract.ImportTxtPresenter model;

    ImportPresenter(ImportTxtContract.ImportTxtView view, ImportTxtContract.ImportTxtPresenter model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadFiles() {
        // The name argument is passed to the model, which does not use it.
        model.loadFile("TXT", new ImportTxtContract.ImportTxtPresenter.FilesLoadedListener() {
            @Override
            public void onFilesLoaded(List<NoteItem> files) {
                view.showFiles(files);
            }
        });
    }

    @Override
    public void importSelected(List<NoteItem> selectedFiles, boolean deleteAfterImport,
                               boolean buildFolders, boolean trimExtension) {
        // Snapshot BEFORE import so we can rollback if save fails
        final MyNote noteCopy = MyNote.getNoteCopy(NoteNavigator.currentNote);
        // The snapshot taken just above must come first, before the model adds imported notes to
        // the current note.
        model.importFiles(selectedFiles, buildFolders, trimExtension,
                new ImportTxtContract.ImportTxtPresenter.ImportDoneListener() {
            @Override
            public void onImported(List<NoteItem> importedFiles) {
                // An empty result skips saving, the summary and deletion.
                if (importedFiles.size() > 0) {
                    // The whole database is saved from the application's current note, so imported
                    // notes are kept only if this write succeeds.
                    boolean saved = NoteStorage.getInstance().saveDatabase(
                            MainApplication.getCurrentNote());
                    if (!saved) {
                        importedFiles.clear(); // don't report failed files
                        // Rollback: restore tree from snapshot to discard imported nodes
                        if (noteCopy != null) {
                            MyNote.restoreCopy(NoteNavigator.currentNote, noteCopy);
                        }
                        view.showToast(R.string.text_save_error);
                    }
                    // Delete snapshot — no longer needed
                    if (noteCopy != null) {
                        // The snapshot is freed on both outcomes, after any restore has used it.
                        noteCopy.delete();
                    }
                    // After a failed save the list was cleared, so the summary shows nothing
                    // imported.
                    view.showImportSummary(importedFiles);
                    // Files are removed only when their notes were saved; after a failed save the
                    // cleared list skips this step.
                    if (deleteAfterImport && importedFiles.size() > 0) {
                        deleteFiles(importedFiles);
                    }
                }
            }
        });
    }

    @Override
    public void deleteFiles(List<NoteItem> filesToDelete) {
        model.deleteFiles(filesToDelete, new ImportTxtContract.ImportTxtPresenter.DeleteDoneListener() {
            @Override
            public void onDeleted(List<NoteItem> deletedFiles) {
                // Only files the model reports as deleted are removed from the view's list.
                view.removeFiles(deletedFiles);
            }
        });
    }
}
