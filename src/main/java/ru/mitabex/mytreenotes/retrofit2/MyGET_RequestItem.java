package ru.mitabex.mytreenotes.retrofit2;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.MyNote;

/**
 * The static list and counter are shared by all instances. Every constructor call resets
 * uncompletedGetRequests to 0.
 */
public class MyGET_RequestItem {
    public MyNote myNote;
    public String url;
    public static List<MyGET_RequestItem> noteListForSync = new ArrayList<>(); // Заметки с запросом GET для синхронизации
    public static int uncompletedGetRequests = 0; // Кол-во невыполненых запросов GET
    public MyGET_RequestItem(MyNote note, String par_url) {
        uncompletedGetRequests = 0;
        myNote = note;
        if (myNote.n0() && (myNote.x().length() > 0)) { // Если активирован запрос GET
            if (par_url.length() == 0) { // Если строка для запроса пустая, то ищем её в строках заметки
                String[] str_arr = myNote.x().split("\n");
                url = "";
                for (String str : str_arr) {
                    if (str.length() == 0) {
                        continue;
                    }
                    int pos_start = str.indexOf("{");
                    int pos_out = str.indexOf("}");
                    // Only lines that start with "{" and contain "}" count, and the text after the
                    // first "}" becomes url. A later matching line overrides an earlier one, e.g.
                    // "{x}abc" gives "abc".
                    if ((pos_start == 0) && (pos_out > 0)) { // Строка начинается с "{" и содержит "}"
                        url = str.substring(pos_out + 1);
                    }
                }
            } else { // Если есть строка запроса, то используем её
                url = par_url;
            }
        } else {
            // url is empty whenever the outer condition fails, even if par_url was given.
            url = "";
        }
    }
}
