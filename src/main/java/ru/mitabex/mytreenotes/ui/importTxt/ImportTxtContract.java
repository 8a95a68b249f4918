/*
 * Declares three interfaces for the text import screen. The first is the view that the activity
 * implements. The second, named ImportTxtModel, is the interface the activity calls through its
 * presenter field. The third, named ImportTxtPresenter, is a file layer whose load, delete and
 * import operations report their results through listener callbacks.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import java.util.List;

import ru.mitabex.mytreenotes.NoteItem;

interface ImportTxtContract {

    interface ImportTxtView {
        /**
         * Takes a string resource id rather than text.
         */
        void showToast(int stringId);

        void showFiles(List<NoteItem> files);

        void removeFiles(List<NoteItem> files);

        void showImportSummary(List<NoteItem> importedFiles);
    }

    interface ImportTxtModel {
        void loadFiles();

        /**
         * The three flags come from the import dialog's checkboxes.
         */
        void importSelected(List<NoteItem> files, boolean deleteFiles, boolean createDirs, boolean removeStartAndDotTxt);

        void deleteFiles(List<NoteItem> files);
    }

    interface ImportTxtPresenter {
        /**
         * The result is delivered through the listener rather than returned.
         */
        void loadFile(String path, FilesLoadedListener listener);

        void deleteFiles(List<NoteItem> files, DeleteDoneListener listener);

        void importFiles(List<NoteItem> files, boolean createDirs, boolean removeStartAndDotTxt, ImportDoneListener listener);

        interface FilesLoadedListener {
            void onFilesLoaded(List<NoteItem> files);
        }

        interface DeleteDoneListener {
            void onDeleted(List<NoteItem> files);
        }

        interface ImportDoneListener {
            void onImported(List<NoteItem> importedFiles);
        }
    }
}
