package ru.mitabex.mytreenotes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mitabex.mytreenotes.crypto.DesCipher;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Класс, отвечающий за информацию о купленных программных продуктах
 */
public class PurchaseManager {
    //Структура, хранящая информацию об уникальном программном продукте
    private class Purchase {
        //Идентификатор продукта
        private final String sku;

        //Время начала подписки
        private long timeBegin;

        //Время окончания подписки
        private long timeEnd;

        //Конструктор
        public Purchase(String sku, long timeBegin, long timeEnd) {
            this.sku = sku;
            this.timeBegin = timeBegin;
            this.timeEnd = timeEnd;
        }

        //Установка начального времени подписки
        public void setTimeBegin(long timeBegin) {
            this.timeBegin = timeBegin;
        }

        //Установка конечного времени подписки
        public void setTimeEnd(long timeEnd) {
            this.timeEnd = timeEnd;
        }

        //Получение идентификатора продукта
        public String getSku() {
            return sku;
        }

        //Получение начального времени подписки
        public long getTimeBegin() {
            return timeBegin;
        }

        //Получение конечного времени подписки
        public long getTimeEnd() {
            return timeEnd;
        }
    }

    //Экземпляр данного класса
    private static PurchaseManager instance;

    //Контейнер купленных программных продуктов
    private final ArrayList<Purchase> purchases = new ArrayList<>();

    //Контекст
    private Context context;

    //Конструктор
    private PurchaseManager() {

        //Третий ключ строится из сведений об устройстве
        String deviceInfo = AppUtils.getDeviceInfo();
        thirdKey = DesCipher.deriveKey(deviceInfo.length() > 8 ? deviceInfo.substring(0, 8) : AppUtils.base64Decode(""));
    }

    //Первый секретный ключ
    private final SecretKey firstKey = DesCipher.deriveKey(AppUtils.base64Decode(""));

    //Второй секретный ключ
    private final SecretKey secondKey = DesCipher.deriveKey("QwMWY3ZT");

    //Третий секретный ключ, задаётся в конструкторе
    private final SecretKey thirdKey;

    //Возвращение экземпляра класса
    public static synchronized PurchaseManager getInstance() {
        if (instance == null)
            instance = new PurchaseManager();
        return instance;
    }

    //Загрузка данных в сохраненном виде
    private void loadPurchases() {

        //Зачистка памяти
        purchases.clear();

        //Объект для работы с настройками
        SharedPreferences sp = context.getSharedPreferences("purchaseStore", Context.MODE_PRIVATE);

        //Извлечение сохраненной строки
        String base64 = sp.getString("purchases", "");
        if (base64 == null) base64 = "";

        //Расшифровка сохраненной строки
        String json = "";
        if (base64.length() > 0) {
            //Три раза расшифровываем данные разными ключами
            try {
                json = DesCipher.decrypt(DesCipher.decrypt(DesCipher.decrypt(base64, thirdKey), secondKey), firstKey);
            } catch (Exception e) {
                json = "";
            }
        }

        //Разбор данных
        if (json.length() > 0) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray arr = obj.optJSONArray("purchases");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        //Извлекаем следующую покупку
                        JSONObject jo = arr.getJSONObject(i);

                        //Обрабатываем данные покупки
                        String sku = jo.optString("sku");
                        long timeBegin = jo.optLong("timeBegin");
                        long timeEnd = jo.optLong("timeEnd");

                        //Формируем элемент данных покупки
                        Purchase pur = new Purchase(sku, timeBegin, timeEnd);

                        //Добавляем его в контейнер
                        purchases.add(pur);
                    }
                }
            } catch (Exception e) {
                purchases.clear();
            }
        }
    }

    //Добавление информации о покупке (если есть, то обновиться, в противном случае добавиться)
    public void recordPurchase(String sku, long timeBegin, long timeEnd, boolean commit) {

        boolean record = false;
        for (Purchase p : purchases) {
            if (p.getSku().equalsIgnoreCase(sku)) {
                p.setTimeBegin(timeBegin);
                p.setTimeEnd(timeEnd);
                record = true;
                break;
            }
        }
        if (!record) {
            Purchase Pur = new Purchase(sku, timeBegin, timeEnd);
            purchases.add(Pur);
        }

        //Сохранение автоматом
        if (commit)
            savePurchases();
    }

    //Инициализация экземпляра
    public synchronized void initialize(Context context) {
        this.context = context;
        loadPurchases();
    }

    //Сохранение данных в зашифрованном виде
    public void savePurchases() {

        //Объект для работы с настройками
        SharedPreferences sp = context.getSharedPreferences("purchaseStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String base64 = "";
        if (purchases.size() > 0) {
            JSONObject obj = new JSONObject();
            try {
                JSONArray arr = new JSONArray();
                for (Purchase p : purchases) {
                    JSONObject jo = new JSONObject();
                    jo.put("sku", p.getSku());
                    jo.put("timeBegin", p.getTimeBegin());
                    jo.put("timeEnd", p.getTimeEnd());
                    arr.put(jo);
                }
                obj.put("purchases", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Шифруем данную строку тремя ключами
            String json = obj.toString();
            base64 = DesCipher.encrypt(DesCipher.encrypt(DesCipher.encrypt(json, firstKey), secondKey), thirdKey);
        }

        //Сохранение данных
        editor.putString("purchases", base64);
        editor.apply();
    }

    //Зачистка информации о покупках
    public void clearPurchases() {

        if (purchases.size() == 0)
            return;

        purchases.clear();
        savePurchases();
    }

    //Флаг о том, что хотя бы одна подписка активна
    public boolean hasActivePurchase() {

        if (AppUtils.flagUnused || AppUtils.syncRequested)
            return false;

        //Смотрим текущее время
        long now = System.currentTimeMillis();

        //Смотрим, а есть ли хоть один активный идентификатор?
        //Если да, то сообщим об этом
        for (Purchase p : purchases) {
            if (p.sku.equalsIgnoreCase(AppUtils.base64Decode(""))
                    || p.sku.equalsIgnoreCase(AppUtils.base64Decode(""))
                    || p.sku.equalsIgnoreCase(AppUtils.base64Decode(""))
                    || p.sku.equalsIgnoreCase(AppUtils.base64Decode(""))) {
                if (p.getTimeBegin() <= now && now <= p.getTimeEnd()) {
                    return true;
                }
            }
        }

        //Иначе зачистим информацию по покупкам
        clearPurchases();

        //Сообщим, что нет активной подписки
        return false;
    }

}
//////////////////////////////////////////////////////////////////////////////////////////////////////////
