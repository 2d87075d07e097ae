/*
 * Builds the products and producers the details-page tests use, each after uploading a generated
 * JPEG so the record points at a real picture URL. Products get a red picture and an Athens
 * location. Producers get a green picture and a fixed Thessaloniki location, which gives distance
 * checks a known distant point.
 */
package gr.evbetro.greeksdoeatbetter.details;

import android.graphics.Color;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

/** The products and producers the page tests need, each with an uploaded picture, made through AppData. */
class PageData {

    /**
     * Fixed coordinates and address: viewProducer matches this address text, so changing it breaks
     * that check.
     */
    private static Location thessaloniki(String name) {
        return new Location(40.6401, 22.9444, "Egnatias 1, Thessaloniki", "Thessaloniki", "Thessaloniki", name, "Greece", "54624");
    }

    static Product addProduct(String email, String name, CategoryModel.Category category) throws Exception {
        String url = AppData.uploadProductImage(AppData.jpeg(name, Color.RED));
        return AppData.addProduct(email, category, name, url, AppData.athens(name));
    }

    static Producer addProducer(String email, String name, String phone, String mail, String productId) throws Exception {
        String url = AppData.uploadProducerImage(AppData.jpeg(name, Color.GREEN));
        // Every producer gets the first category and the last flag false. Tests pass an empty
        // productId for a producer that has no product yet.
        return AppData.addProducer(email, CategoryModel.Category.values()[0], name, mail, phone, url, thessaloniki(name), productId, false);
    }
}
