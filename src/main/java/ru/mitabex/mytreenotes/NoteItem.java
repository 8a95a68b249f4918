/*
 * Serializable record for one entry in a note list, with value-based equality and a human-readable
 * size label. Both constructors start unselected with size 0, an empty path and the type from
 * AppUtils.storedIntA, and the no-argument one also uses an empty name and the current time. The
 * tag stays null until setTag is called. equals and hashCode use the same seven fields, so items
 * with equal values behave as one key in sets and maps.
 */
package ru.mitabex.mytreenotes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class NoteItem implements Serializable
{
    private String name;      // название элемента
    private Date date;        // дата элемента
    private int type;         // тип элемента
    private String tag;       // метка для элемента
    private Boolean selected; // признак выбора элемента
    private Long size;        // размер файла
    private String path;      // путь к файлу

    public NoteItem()
    {
        this.setName("");
        this.setDate(Calendar.getInstance().getTime());
        selected = false;
        this.setType(AppUtils.storedIntA);
        size = 0L;
        this.setPath("");
    }

    public NoteItem(String text, Date date)
    {
        this.setName(text);
        this.setDate(date);
        selected = false;
        this.setType(AppUtils.storedIntA);
        size = 0L;
        this.setPath("");
    }

    public void setSize(Long size)
    {
        this.size = size;
    }

    public void setTag(String sText)
    {
        tag = sText;
    }

    public void setSelected(Boolean bVal)
    {
        selected = bVal;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // Comparing exact classes rather than using instanceof keeps equality symmetric when a
        // subclass instance meets a plain NoteItem.
        if (this.getClass() != obj.getClass())
            return false;

        NoteItem r = (NoteItem) obj;
        // Each reference field is compared null-safely: two nulls count as equal, while null
        // against a value does not.
        if ((name == null) ? (r.name != null) : !name.equals(r.name))
            return false;
        if ((date == null) ? (r.date != null) : !date.equals(r.date))
            return false;
        if ((selected == null) ? (r.selected != null) : !selected.equals(r.selected))
            return false;
        if (this.type != r.type)
            return false;
        if ((tag == null) ? (r.tag != null) : !tag.equals(r.tag))
            return false;
        if ((size == null) ? (r.size != null) : !size.equals(r.size))
            return false;
        if ((path == null) ? (r.path != null) : !path.equals(r.path))
            return false;

        return true;
    }

    public Date getDate()
    {
        return date;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public int getType()
    {
        return type;
    }

    public String getTag()
    {
        return tag;
    }

    public Boolean getSelected()
    {
        return selected;
    }

    @Override
    public int hashCode()
    {
        int hash = 1;
        hash = 37 * hash + ((name == null) ? 0 : name.hashCode());
        hash = 37 * hash + ((date == null) ? 0 : date.hashCode());
        // A false flag adds 1 and true adds 0; the mapping only has to agree with equals.
        hash = 37 * hash + (!this.selected ? 1 : 0);
        hash = 37 * hash + this.type;
        hash = 37 * hash + ((tag == null) ? 0 : tag.hashCode());
        // XOR of the upper and lower 32 bits folds the long size into an int, the same way
        // Long.hashCode does.
        hash = 37 * hash + (int) (this.size ^ (this.size >>> 32));
        hash = 37 * hash + ((path == null) ? 0 : path.hashCode());
        return hash;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPath(String text)
    {
        this.path = text;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getSizeLabel()
    {
        Formatter fmt = new Formatter();
        String sLabel = "";
        // Sizes up to 9999 are shown in bytes, e.g. (9,999B). Above that, integer division by 1024
        // truncates, so 10239 becomes (9KB). Digit grouping follows the default locale.
        if (this.size > 9999L)
            sLabel = fmt.format("(%,dKB)", this.size / 1024L).toString();
        else
            sLabel = fmt.format("(%,dB)", this.size).toString();
        return sLabel;
    }
}
