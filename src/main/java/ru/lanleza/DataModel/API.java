package ru.lanleza.DataModel;

public class API {
    // Основной адрес
    public static final String BASE_URL = "https://festival.example";
    // Адрес карт городов
    public static final String MAP_URL = "http://maps.festival.example/cityMaps/";
    // Адрес обработчика оплаты
    public static final String PAYMENT_URL = BASE_URL + "/lanleza/process_mob.php?picnic-id=";
    // Путь после успешной оплаты
    public static final String PAYMENT_SUCCESS_URL = BASE_URL + "/paypal/success";
    // Путь на ошибку оплаты
    public static final String PAYMENT_ERROR_URL = BASE_URL + "/paypal/error";

}
