package ru.mitabex.mytreenotes.date;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Определитель кодировки текстовых файлов
 *
 */
public class FileCharsetDetector {

    /**
     * Проверяемые кодировки (в порядке проверки)
     */
    private final String[] charsetNames = new String[]{
            "UTF-8",
            "windows-1251",
            "windows-1252",
            "windows-1250",
            "windows-1253",
            "windows-1254",
            "windows-1255",
            "windows-1256",
            "windows-1257",
            "windows-1258",
            "UTF-16",
            "UTF-32",
            "US-ASCII",

            "x-ebcdic-xml-us",
            "IBM-Thai",
            "IBM00858",
            "IBM01140",
            "IBM01141",
            "IBM01142",
            "IBM01143",
            "IBM01144",
            "IBM01145",
            "IBM01146",
            "IBM01147",
            "IBM01148",
            "IBM01149",
            "IBM037",
            "IBM1026",
            "IBM1047",
            "IBM273",
            "IBM277",
            "IBM278",
            "IBM280",
            "IBM284",
            "IBM285",
            "IBM290",
            "IBM297",
            "IBM420",
            "IBM424",
            "IBM437",
            "IBM500",
            "IBM775",
            "IBM850",
            "IBM852",
            "IBM855",
            "IBM857",
            "IBM860",
            "IBM861",
            "IBM862",
            "IBM863",
            "IBM865",
            "IBM866",
            "IBM868",
            "IBM869",
            "IBM870",
            "IBM871",
            "IBM918",
            "KOI8-R",
            "KOI8-U",
            "macintosh",
            "SCSU",
            "Shift_JIS",
            "TIS-620",
            "UTF-16BE",
            "UTF-16LE",
            "UTF-32BE",
            "UTF-32LE",
            "UTF-7",
            "cp1363",
            "cp851",
            "cp864",
            "ISO-2022-CN",
            "ISO-2022-CN-EXT",
            "ISO-2022-JP",
            "ISO-2022-JP-1",
            "ISO-2022-JP-2",
            "ISO-2022-KR",
            "ISO-8859-1",
            "ISO-8859-10",
            "ISO-8859-13",
            "ISO-8859-14",
            "ISO-8859-15",
            "ISO-8859-2",
            "ISO-8859-3",
            "ISO-8859-4",
            "ISO-8859-5",
            "ISO-8859-6",
            "ISO-8859-7",
            "ISO-8859-8",
            "ISO-8859-9",
            "Adobe-Standard-Encoding",
            "Big5",
            "Big5-HKSCS",
            "BOCU-1",
            "CESU-8",
            "EUC-JP",
            "EUC-KR",
            "GB18030",
            "GBK",
            "hp-roman8",
            "HZ-GB-2312",
            "x-compound-text",
            "x-docomo-shift_jis-2012",
            "x-gsm-03.38-2000",
            "x-ibm-1047-s390",
            "x-ibm-1125_P100-1997",
            "x-ibm-1129_P100-1997",
            "x-ibm-1130_P100-1997",
            "x-ibm-1131_P100-1997",
            "x-ibm-1132_P100-1998",
            "x-ibm-1133_P100-1997",
            "x-ibm-1137_P100-1999",
            "x-ibm-1140-s390",
            "x-ibm-1141-s390",
            "x-ibm-1142-s390",
            "x-ibm-1143-s390",
            "x-ibm-1144-s390",
            "x-ibm-1145-s390",
            "x-ibm-1146-s390",
            "x-ibm-1147-s390",
            "x-ibm-1148-s390",
            "x-ibm-1149-s390",
            "x-ibm-1153-s390",
            "x-ibm-1154_P100-1999",
            "x-ibm-1155_P100-1999",
            "x-ibm-1156_P100-1999",
            "x-ibm-1157_P100-1999",
            "x-ibm-1158_P100-1999",
            "x-ibm-1160_P100-1999",
            "x-ibm-1162_P100-1999",
            "x-ibm-1164_P100-1999",
            "x-ibm-1250_P100-1995",
            "x-ibm-1251_P100-1995",
            "x-ibm-1252_P100-2000",
            "x-ibm-1253_P100-1995",
            "x-ibm-1254_P100-1995",
            "x-ibm-1255_P100-1995",
            "x-ibm-1256_P110-1997",
            "x-ibm-1257_P100-1995",
            "x-ibm-1258_P100-1997",
            "x-ibm-12712-s390",
            "x-ibm-12712_P100-1998",
            "x-ibm-1373_P100-2002",
            "x-ibm-1383_P110-1999",
            "x-ibm-1386_P100-2001",
            "x-ibm-16684_P110-2003",
            "x-ibm-16804-s390",
            "x-ibm-16804_X110-1999",
            "x-ibm-25546",
            "x-ibm-33722_P12A_P12A-2009_U2",
            "x-ibm-37-s390",
            "x-ibm-4517_P100-2005",
            "x-ibm-4899_P100-1998",
            "x-ibm-4909_P100-1999",
            "x-ibm-4971_P100-1999",
            "x-ibm-5123_P100-1999",
            "x-ibm-5351_P100-1998",
            "x-ibm-5352_P100-1998",
            "x-ibm-5353_P100-1998",
            "x-ibm-5478_P100-1995",
            "x-ibm-803_P100-1999",
            "x-ibm-813_P100-1995",
            "x-ibm-8482_P100-1999",
            "x-ibm-901_P100-1999",
            "x-ibm-902_P100-1999",
            "x-ibm-9067_X100-2005",
            "x-ibm-916_P100-1995",
            "x-IBM1006",
            "x-IBM1025",
            "x-IBM1097",
            "x-IBM1098",
            "x-IBM1112",
            "x-IBM1122",
            "x-IBM1123",
            "x-IBM1124",
            "x-IBM1153",
            "x-IBM1363",
            "x-IBM1364",
            "x-IBM1371",
            "x-IBM1388",
            "x-IBM1390",
            "x-IBM1399",
            "x-IBM33722",
            "x-IBM720",
            "x-IBM737",
            "x-IBM856",
            "x-IBM867",
            "x-IBM875",
            "x-IBM922",
            "x-IBM930",
            "x-IBM933",
            "x-IBM935",
            "x-IBM937",
            "x-IBM939",
            "x-IBM942",
            "x-IBM943",
            "x-IBM949",
            "x-IBM949C",
            "x-IBM950",
            "x-IBM954",
            "x-IBM964",
            "x-IBM970",
            "x-IBM971",
            "x-IMAP-mailbox-name",
            "x-iscii-be",
            "x-iscii-gu",
            "x-iscii-ka",
            "x-iscii-ma",
            "x-iscii-or",
            "x-iscii-pa",
            "x-iscii-ta",
            "x-iscii-te",
            "x-ISCII91",
            "x-ISO-2022-CN-CNS",
            "x-iso-8859-11",
            "x-JavaUnicode",
            "x-JavaUnicode2",
            "x-JIS7",
            "x-JIS8",
            "x-kddi-shift_jis-2012",
            "x-LMBCS-1",
            "x-mac-centraleurroman",
            "x-mac-cyrillic",
            "x-mac-greek",
            "x-mac-turkish",
            "x-MS950-HKSCS",
            "x-softbank-shift_jis-2012",
            "x-UnicodeBig",
            "x-UTF-16LE-BOM",
            "x-UTF16_OppositeEndian",
            "x-UTF16_PlatformEndian",
            "x-UTF32_OppositeEndian",
            "x-UTF32_PlatformEndian"
    };

    /**
     * Проверка файла на соответствие кодировке
     * @param file файл
     * @param charset кодировка
     * @return кодировка (если файл соответствует кодировке) или null (во всех остальных случаях)
     */
    private Charset matchesCharset(File file, Charset charset) {
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            // Any exception from opening or reading the file falls to the catch below and is
            // reported as no match.

            CharsetDecoder decoder = charset.newDecoder();
            // A fresh decoder reports malformed and unmappable input by throwing
            // CharacterCodingException, and that is the signal the check relies on.
            decoder.reset();

            boolean matchesCharset = false;
            byte[] block = new byte[512];
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int count;
            // The whole file is collected and then decoded at once, so every byte must fit the
            // charset. An empty file leaves the flag false and gives null.
            while ((count = inputStream.read(block)) != -1) {
                content.write(block, 0, count);
            }
            if (content.size() > 0) {
                matchesCharset = decodesChunk(content.toByteArray(), decoder);
            }

            inputStream.close();

            // A non-null result is always the same charset that was passed in.
            return (matchesCharset ? charset : null);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Проверка данных в буфере на соответствие кодировке
     * @param buffer буфер с данными
     * @param decoder декодер
     * @return true (если данные в буфере соответствуют кодировке) или false (во всех остальных случаях)
     */
    private boolean decodesChunk(byte[] buffer, CharsetDecoder decoder) {
        try {
            // This decode call resets the decoder and treats the end of the buffer as the end of
            // input. The caller passes exactly the bytes read from the file, so the whole array
            // is judged as one piece.
            decoder.decode(ByteBuffer.wrap(buffer));
            // performs full decode within this buffer
            return true;
        } catch (CharacterCodingException ignored1) {

        }
        return false;
    }

    /**
     * Поиск кодировки
     * @param file файл
     * @param charsetNames массив проверяемых кодировок
     * @return кодировка (если файл соответствует одной из кодировок) или null (во всех остальных случаях)
     */
    private Charset findCharset(File file, String[] charsetNames) {
        Charset resultCharset = null;

        // Order is priority: the first name whose check succeeds is returned, so UTF-8 and
        // windows-1251 win over every later candidate that would also decode the same bytes.
        for (String charsetName : charsetNames) {
            // Charset.forName throws for a name this runtime does not provide, and that exception
            // is not caught here. It ends the search and leaves detectCharset, rather than
            // skipping the name. Each candidate opens and reads the file again.
            resultCharset = matchesCharset(file, Charset.forName(charsetName));

            if (resultCharset != null) {
                return resultCharset;
            }
        }

        // Reached only when no candidate matched, so this is always null.
        return resultCharset;
    }

    /**
     * Поиск кодировки для указанного файла
     * @param file файл
     * @return кодировка (или null);
     * выбор будет произведен из набора кодировок, заданных в массиве charsetNames
     */
    public Charset detectCharset(File file) {
        // Returns null when no listed charset accepts the whole file, including when the
        // file is empty or cannot be read.
        return findCharset(file, charsetNames);
    }

}
