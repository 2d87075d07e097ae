/*
 * Maps each of a fixed set of product categories to a numeric id and to the Android resources used
 * to show it, and wraps categories in list models. Each Category constant carries an id from 1 to
 * 35 plus six resource ids, and fromValue turns a stored id back into a constant by a linear scan.
 * The static getCategories methods build CategoryModel lists in enum declaration order. One covers
 * every constant; the other covers only those whose ids appear in a given list, and falls back to
 * all of them when that list is null or empty.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.support.annotation.Nullable;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.abs.SelectEnableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Each instance wraps one Category, which is null when the instance was built from an id that no
 * constant carries.
 */
public class CategoryModel extends SelectEnableModel {
    private Category category;

    /**
     * fromValue returns null for an unknown id, such as 0 or 36, so getCategory then returns null;
     * callers that build from raw ids must check for it.
     */
    public CategoryModel(int categoryId) {
        category = Category.fromValue(categoryId);
    }

    /**
     * Used by both list builders, which pass constants taken straight from values(), so models
     * built this way never hold null.
     */
    public CategoryModel(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Returns a new list with one model per constant in declaration order, CHARCUTERIE first and
     * SUPER_FOODS last, 35 entries in all.
     */
    public static List<CategoryModel> getCategories() {
        List<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < Category.values().length; i++) {
            categories.add(new CategoryModel(Category.values()[i]));
        }
        return categories;
    }

    /**
     * Filters by scanning the constants rather than the ids, so the result follows enum order
     * whatever the order of the given ids.
     */
    public static List<CategoryModel> getCategories(List<Integer> ids) {
        List<CategoryModel> list;
        // A null or empty list means no filter and returns every category, but a non-empty list
        // that matches nothing yields an empty list, not all categories.
        if (ids != null && ids.size() > 0) {
            // The set gives constant-time lookups and collapses repeated ids; for example ids [3,
            // 1, 3, 99] give CHARCUTERIE then BAKERY, and 99 is dropped because no constant has
            // it.
            HashSet<Integer> idsSet = new HashSet<>(ids);
            list = new ArrayList<>();
            for (int i = 0; i < Category.values().length; i++) {
                // getId is boxed to Integer here, so the lookup matches only when the list holds
                // the same numeric values as the declared ids.
                if (idsSet.contains(Category.values()[i].getId())) {
                    list.add(new CategoryModel(Category.values()[i]));
                }
            }
        } else {
            list = getCategories();
        }
        return list;
    }

    /**
     * The first argument of each constant is the id used by stored data and by fromValue; ids run
     * from 1 to 35 without gaps or repeats, so a new constant needs an unused id. The other six
     * arguments are resource ids for the name string, icon, color, details background, map pin and
     * selected map pin, in the order the constructor takes them.
     */
    public enum Category {
        CHARCUTERIE(1, R.string.category_charcuterie, R.drawable.ic_category_charcuterie, R.color.category_charcuterie,
                R.drawable.bgr_category_charcuterie, R.drawable.pin_category_charcuterie,
                R.drawable.pin_category_charcuterie_selected),
        SOFT_DRINKS(2, R.string.category_soft_drinks, R.drawable.ic_category_soft_drinks, R.color.category_soft_drinks,
                R.drawable.bgr_category_soft_drinks, R.drawable.pin_category_soft_drinks,
                R.drawable.pin_category_soft_drinks_selected),
        BAKERY(3, R.string.category_bakery, R.drawable.ic_category_bakery, R.color.category_bakery,
                R.drawable.bgr_category_backery, R.drawable.pin_category_bakery,
                R.drawable.pin_category_bakery_selected),
        EGGS(4, R.string.category_eggs, R.drawable.ic_category_eggs, R.color.category_eggs,
                R.drawable.bgr_category_eggs, R.drawable.pin_category_eggs, R.drawable.pin_category_eggs_selected),
        HERBAL_INFUSIONS(5, R.string.category_herbal_infusions, R.drawable.ic_category_herbal_infusions,
                R.color.category_herbal_infusions, R.drawable.bgr_category_herbal_infusions,
                R.drawable.pin_category_herbal_infusions, R.drawable.pin_category_herbal_infusions_selected),
        DAIRY(6, R.string.category_dairy, R.drawable.ic_category_dairy, R.color.category_dairy,
                R.drawable.bgr_category_dairy, R.drawable.pin_category_dairy_products,
                R.drawable.pin_category_dairy_selected),
        CONFECTIONERY(7, R.string.category_confectionery, R.drawable.ic_category_confectionery,
                R.color.category_confectionery, R.drawable.bgr_category_confectionery,
                R.drawable.pin_category_confectionery, R.drawable.pin_category_confectionery_selected),
        OLIVE_OIL(8, R.string.category_olive_oil, R.drawable.ic_category_olive_oil, R.color.category_olive_oil,
                R.drawable.bgr_category_olive_oil, R.drawable.pin_category_olive_oil,
                R.drawable.pin_category_olive_oil_selected),
        OLIVES(9, R.string.category_olives, R.drawable.ic_category_olives, R.color.category_olives,
                R.drawable.bgr_category_olives, R.drawable.pin_category_olives, R.drawable.pin_category_olives_selected),
        CANDIES(10, R.string.category_candies, R.drawable.ic_category_candies, R.color.category_candies,
                R.drawable.bgr_category_candy, R.drawable.pin_category_candy, R.drawable.pin_category_candies_selected),
        PASTA(11, R.string.category_pasta, R.drawable.ic_category_pasta, R.color.category_pasta,
                R.drawable.bgr_category_pasta, R.drawable.pin_category_pasta, R.drawable.pin_category_pasta_selected),
        SEAFOOD(12, R.string.category_seafood, R.drawable.ic_category_seafood, R.color.category_seafood,
                R.drawable.bgr_category_seafood, R.drawable.pin_category_seafood,
                R.drawable.pin_category_seafood_selected),
        CANNED_PRODUCTS(13, R.string.category_canned_products, R.drawable.ic_category_canned_products,
                R.color.category_canned_products, R.drawable.bgr_category_canned,
                R.drawable.pin_category_canned_products, R.drawable.pin_category_canned_products_selected),
        WINE(14, R.string.category_wine, R.drawable.ic_category_wine, R.color.category_wine,
                R.drawable.bgr_category_wines, R.drawable.pin_category_wines, R.drawable.pin_category_wine_selected),
        MEAT(15, R.string.category_meat, R.drawable.ic_category_meat, R.color.category_meat,
                R.drawable.bgr_category_meat, R.drawable.pin_category_meat, R.drawable.pin_category_meat_selected),
        VEGETABLES(16, R.string.category_vegetables, R.drawable.ic_category_vegetables, R.color.category_vegetables,
                R.drawable.bgr_category_vegetables, R.drawable.pin_category_vegetables,
                R.drawable.pin_category_vegetables_selected),
        HONEY(17, R.string.category_honey, R.drawable.ic_category_honey, R.color.category_honey,
                R.drawable.bgr_category_honey, R.drawable.pin_category_honey, R.drawable.pin_category_honey_selected),
        SPICES(18, R.string.category_spices, R.drawable.ic_category_spices, R.color.category_spices,
                R.drawable.bgr_category_spices, R.drawable.pin_category_spices, R.drawable.pin_category_spices_selected),
        BEER(19, R.string.category_beer, R.drawable.ic_category_beer, R.color.category_beer,
                R.drawable.bgr_category_beer, R.drawable.pin_category_beer, R.drawable.pin_category_beer_selected),
        HERBS(20, R.string.category_herbs, R.drawable.ic_category_herbs, R.color.category_herbs,
                R.drawable.bgr_category_herbs, R.drawable.pin_category_herbs, R.drawable.pin_category_herbs_selected),
        WATER(21, R.string.category_water, R.drawable.ic_category_water, R.color.category_water,
                R.drawable.bgr_category_water, R.drawable.pin_category_water, R.drawable.pin_category_water_selected),
        DRY_FRUITS(22, R.string.category_dry_fruits, R.drawable.ic_category_dry_fruits, R.color.category_dry_fruits,
                R.drawable.bgr_category_dry_fruits, R.drawable.pin_category_dry_fruits,
                R.drawable.pin_category_dry_fruits_selected),
        VINEGAR(23, R.string.category_vinegar, R.drawable.ic_category_vinegar, R.color.category_vinegar,
                R.drawable.bgr_category_vinegar, R.drawable.pin_category_vinegar,
                R.drawable.pin_category_vinegar_selected),
        PULSES(24, R.string.category_pulses, R.drawable.ic_category_pulses, R.color.category_pulses,
                R.drawable.bgr_category_pulses, R.drawable.pin_category_pulses, R.drawable.pin_category_pulses_selected),
        PIES(25, R.string.category_pies, R.drawable.ic_category_pies, R.color.category_pies,
                R.drawable.bgr_category_pies, R.drawable.pin_category_pies, R.drawable.pin_category_pies_selected),
        ALCOHOL(26, R.string.category_alcohol, R.drawable.ic_category_alcohol, R.color.category_alcohol,
                R.drawable.bgr_category_alcohol, R.drawable.pin_category_alcohol,
                R.drawable.pin_category_alcohol_selected),
        POULTRY(27, R.string.category_poultry, R.drawable.ic_category_poultry, R.color.category_poultry,
                R.drawable.bgr_category_poultry, R.drawable.pin_category_poultry,
                R.drawable.pin_category_poultry_selected),
        RICE(28, R.string.category_rice, R.drawable.ic_category_rice, R.color.category_rice,
                R.drawable.bgr_category_rice, R.drawable.pin_category_rice, R.drawable.pin_category_rice_selected),
        SNAILS(29, R.string.category_snails, R.drawable.ic_category_snails, R.color.category_snails,
                R.drawable.bgr_category_snail, R.drawable.pin_category_snails, R.drawable.pin_category_snails_selected),
        SAUCES(30, R.string.category_sauces, R.drawable.ic_category_sauces, R.color.category_sauces,
                R.drawable.bgr_category_sauces, R.drawable.pin_category_sauses, R.drawable.pin_category_sauces_selected),
        CHEESE(31, R.string.category_cheese, R.drawable.ic_category_cheese, R.color.category_cheese,
                R.drawable.bgr_category_cheese, R.drawable.pin_category_cheese, R.drawable.pin_category_cheese_selected),
        FRUITS(32, R.string.category_fruits, R.drawable.ic_category_fruits, R.color.category_fruits,
                R.drawable.bgr_category_fruits, R.drawable.pin_category_fruits, R.drawable.pin_category_fruits_selected),
        JUICES(33, R.string.category_juices, R.drawable.ic_category_juices, R.color.category_juices,
                R.drawable.bgr_category_juices, R.drawable.pin_category_juices, R.drawable.pin_category_juices_selected),
        FISH(34, R.string.category_fish, R.drawable.ic_category_fish, R.color.category_fish,
                R.drawable.bgr_category_fish, R.drawable.pin_category_fish, R.drawable.pin_category_fish_selected),
        SUPER_FOODS(35, R.string.category_superfoods, R.drawable.ic_category_superfoods, R.color.category_superfoods,
                R.drawable.bgr_category_superfoods, R.drawable.pin_category_superfoods,
                R.drawable.pin_category_superfoods_selected);

        /**
         * Numeric key compared by fromValue and by getCategories(List), and distinct for each
         * constant.
         */
        private int id;
        /**
         * These are compiled resource ids that are only stored here; turning them into text,
         * colors or drawables needs a Context on the caller's side.
         */
        private int categoryNameRes;
        private int icRes;
        private int colorRes;
        private int bgrDetailsRes;
        private int mapPinRes;
        private int mapPinSelectedRes;

        /**
         * All seven parameters are ints, so swapping two arguments in a constant still compiles;
         * the declaration order above must match this signature.
         */
        Category(int id, int nameRes, int icRes, int colorRes, int bgrDetailsRes, int mapPinRes, int mapPinSelectedRes) {
            this.id = id;
            this.categoryNameRes = nameRes;
            this.icRes = icRes;
            this.colorRes = colorRes;
            this.bgrDetailsRes = bgrDetailsRes;
            this.mapPinRes = mapPinRes;
            this.mapPinSelectedRes = mapPinSelectedRes;
        }

        /**
         * Returns the first constant whose id equals the argument, or null when none does; because
         * ids are unique, the first match is also the only one.
         */
        @Nullable
        public static Category fromValue(int id) {
            for (Category category : values()) {
                if (category.belongsTo(id)) {
                    return category;
                }
            }
            return null;
        }

        /**
         * Plain equality on the id; used only by fromValue.
         */
        private boolean belongsTo(int id) {
            return this.id == id;
        }

        /**
         * String resource for the category's display name.
         */
        public int getCategoryNameRes() {
            return categoryNameRes;
        }

        public int getIcRes() {
            return icRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        /**
         * Background drawable for a details view, separate from the icon returned by getIcRes.
         */
        public int getBgrDetailsRes() {
            return bgrDetailsRes;
        }

        /**
         * Marker drawable for the unselected state; getMapPinSelectedRes returns the matching
         * drawable for the selected state.
         */
        public int getMapPinRes() {
            return mapPinRes;
        }

        public int getMapPinSelectedRes() {
            return mapPinSelectedRes;
        }

        /**
         * The value that fromValue and getCategories(List) compare against, and that serialized
         * data stores for a category.
         */
        public int getId() {
            return id;
        }
    }
}
