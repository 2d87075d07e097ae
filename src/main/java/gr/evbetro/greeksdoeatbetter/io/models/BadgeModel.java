/*
 * Pairs one badge type, looked up from a numeric id, with a flag saying whether the user holds it.
 * The nested Badge enum maps each id from 1 to 30 to string and drawable resource ids: a name, an
 * enabled and a disabled image, and an enabled and a disabled description. The constructor
 * resolves the id once through Badge.fromValue, and the getters return the stored results without
 * further lookups.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.support.annotation.Nullable;

import gr.evbetro.greeksdoeatbetter.R;

/**
 * Badges Model class : This instance holds a badge and whether the user has it
 */

public class BadgeModel {

	/**
	 * Set only in the constructor and never reassigned, so the lookup result stays fixed for the
	 * model's lifetime.
	 */
	private Badge badge;
	/**
	 * Stored independently of the badge lookup; nothing checks it against the resolved badge.
	 */
	private boolean userHasThisBadge;

	/**
	 * userHasThisBadge is stored as given even when the id is unknown, which yields a model whose
	 * badge is null but whose flag may still be true.
	 */
	public BadgeModel(int id, boolean userHasThisBadge) {
		// Linear search over all Badge constants. For example, id 5 yields SAY_CHEESE, while 0 or
		// 31 yields null.
		badge = Badge.fromValue(id);
		this.userHasThisBadge = userHasThisBadge;
	}

	/**
	 * Callers must handle null here, since the constructor accepts ids outside 1 to 30.
	 */
	public Badge getBadge() {
		return badge;
	}

	/**
	 * The model itself does not choose between a badge's enabled and disabled resources; it
	 * exposes this flag alongside them.
	 */
	public boolean getHasBadge() {
		return userHasThisBadge;
	}

	/**
	 * Each constant takes a numeric id followed by five Android resource ids in a fixed order:
	 * name string, enabled drawable, disabled drawable, enabled description, disabled description.
	 * All five are plain ints, so a swapped argument would still compile.
	 */
	public enum Badge {

		/**
		 * Ids run from 1 to 30 in declaration order, so ordinal() equals id minus one. Lookups use
		 * the id field, though, so reordering the constants would not change what fromValue
		 * returns.
		 */
		NOMAS(1, R.string.badge_nomas, R.drawable.ic_badge_nomas, R.drawable.ic_badge_nomas_inactive, R.string.badge_description_nomas, R.string.badge_description_nomas_disabled),
		SCOUTER(2, R.string.badge_scouter, R.drawable.ic_badge_scouter, R.drawable.ic_badge_scouter_inactive, R.string.badge_description_scouter, R.string.badge_description_scouter_disabled),
		SOMMELIER(3, R.string.badge_sommelier, R.drawable.ic_badge_sommelier, R.drawable.ic_badge_sommelier_inactive, R.string.badge_description_sommelier, R.string.badge_description_sommelier_disabled),
		CONNOISSEUR(4, R.string.badge_connoisseur, R.drawable.ic_badge_connoisseur, R.drawable.ic_badge_connoisseur_inactive, R.string.badge_description_connoisseur, R.string.badge_description_connoisseur_disabled),
		SAY_CHEESE(5, R.string.badge_say_cheese, R.drawable.ic_badge_say_cheese, R.drawable.ic_badge_say_cheese_inactive, R.string.badge_description_say_cheese, R.string.badge_description_say_cheese_disabled),
		GREE(6, R.string.badge_gree, R.drawable.ic_badge_gree, R.drawable.ic_badge_gree_inactive, R.string.badge_description_gree, R.string.badge_description_gree_disabled),
		SLURPY(7, R.string.badge_slurpy, R.drawable.ic_badge_slurpy, R.drawable.ic_badge_slurpy_inactive, R.string.badge_description_slurpy, R.string.badge_description_slurpy_disabled),
		EXPERT(8, R.string.badge_expert, R.drawable.ic_badge_expert, R.drawable.ic_badge_expert_inactive, R.string.badge_description_expert, R.string.badge_description_expert_disabled),
		MVP(9, R.string.badge_mvp, R.drawable.ic_badge_mvp, R.drawable.ic_badge_mvp_inactive, R.string.badge_description_mvp, R.string.badge_description_mvp_disabled),
		MERAKLIS(10, R.string.badge_meraklis, R.drawable.ic_badge_meraklis, R.drawable.ic_badge_meraklis_inactive, R.string.badge_description_meraklis, R.string.badge_description_meraklis_disabled),

		LUCKY_CATCH(11, R.string.badge_lucky_catch, R.drawable.ic_badge_lucky_catch, R.drawable.ic_badge_lucky_catch_inactive, R.string.badge_description_lucky_catch, R.string.badge_description_lucky_catch_disabled),
		LOBSTERIOUS(12, R.string.badge_lobsterious, R.drawable.ic_badge_lobsterious, R.drawable.ic_badge_lobsterious_inactive, R.string.badge_description_lobsterious, R.string.badge_description_lobsterious_disabled),
		ROUMELIOTIS(13, R.string.badge_roumeliotis, R.drawable.ic_badge_roumeliotis, R.drawable.ic_badge_roumeliotis_inactive, R.string.badge_description_roumeliotis, R.string.badge_description_roumeliotis_disabled),
		FRUITY_YOU(14, R.string.badge_fruity_you, R.drawable.ic_badge_fruity_you, R.drawable.ic_badge_fruity_you_inactive, R.string.badge_description_fruity_you, R.string.badge_description_fruity_you_disabled),
		BOTANOLOGIST(15, R.string.badge_botanologist, R.drawable.ic_badge_botanologist, R.drawable.ic_badge_botanologist_inactive, R.string.badge_description_botanologist, R.string.badge_description_botanologist_disabled),
		MEZEXPERT(16, R.string.badge_mezexpert, R.drawable.ic_badge_mezexpert, R.drawable.ic_badge_mezexpert_inactive, R.string.badge_description_mezexpert, R.string.badge_description_mezexpert_disabled),
		SPICYLICIOUS(17, R.string.badge_spicylicious, R.drawable.ic_badge_spicylicious, R.drawable.ic_badge_spicylicious_inactive, R.string.badge_description_spicylicious, R.string.badge_description_spicylicious_disabled),
		GARDENER(18, R.string.badge_gardener, R.drawable.ic_badge_gardener, R.drawable.ic_badge_gardener_inactive, R.string.badge_description_gardener, R.string.badge_description_gardener_disabled),
		PASTA_FREAK(19, R.string.badge_pasta_freak, R.drawable.ic_badge_pasta_freak, R.drawable.ic_badge_pasta_freak_inactive, R.string.badge_description_pasta_freak, R.string.badge_description_pasta_freak_disabled),
		PLAYER(20, R.string.badge_player, R.drawable.ic_badge_player, R.drawable.ic_badge_player_inactive, R.string.badge_description_player, R.string.badge_description_player_disabled),
		POINTER(21, R.string.badge_pointer, R.drawable.ic_badge_pointer, R.drawable.ic_badge_pointer_inactive, R.string.badge_description_pointer, R.string.badge_description_pointer_disabled),
		ISLAND_HOPPER(22, R.string.badge_island_hopper, R.drawable.ic_badge_island_hopper, R.drawable.ic_badge_island_hopper_inactive, R.string.badge_description_island_hopper, R.string.badge_description_island_hopper_disabled),

		THESSALOS(23, R.string.badge_thessalos, R.drawable.ic_badge_thessalos, R.drawable.ic_badge_thessalos_inactive, R.string.badge_description_thessalos, R.string.badge_description_thessalos_disabled),
		TSAMIKOS(24, R.string.badge_tsamikos, R.drawable.ic_badge_tsamikos, R.drawable.ic_badge_tsamikos_inactive, R.string.badge_description_tsamikos, R.string.badge_description_tsamikos_disabled),
		CRETAN(25, R.string.badge_cretan, R.drawable.ic_badge_cretan, R.drawable.ic_badge_cretan_inactive, R.string.badge_description_cretan, R.string.badge_description_cretan_disabled),
		SPARTAN(26, R.string.badge_spartan, R.drawable.ic_badge_spartan, R.drawable.ic_badge_spartan_inactive, R.string.badge_description_spartan, R.string.badge_description_spartan_disabled),
		BOUGATSAS(27, R.string.badge_bougatsas, R.drawable.ic_badge_bougatsas, R.drawable.ic_badge_bougatsas_inactive, R.string.badge_description_bougatsas, R.string.badge_description_bougatsas_disabled),
		THRACIAN(28, R.string.badge_thracian, R.drawable.ic_badge_thracian, R.drawable.ic_badge_thracian_inactive, R.string.badge_description_thracian, R.string.badge_description_thracian_disabled),
		IONIAN(29, R.string.badge_ionian, R.drawable.ic_badge_ionian, R.drawable.ic_badge_ionian_inactive, R.string.badge_description_ionian, R.string.badge_description_ionian_disabled),
		ATTIC(30, R.string.badge_attic, R.drawable.ic_badge_attic, R.drawable.ic_badge_attic_inactive, R.string.badge_description_attic, R.string.badge_description_attic_disabled);

		/**
		 * A literal, not derived from values().length. It equals the 30 declared constants and
		 * must be changed by hand when badges are added or removed.
		 */
		public static final int BADGE_COUNT = 30;
		/**
		 * Matched by fromValue. Ids must be unique, because the first constant whose id matches
		 * wins.
		 */
		private int id;
		private int badgeName;
		private int imgEnable;
		private int imgDisable;
		private int descriptionResIdEnabled;

		private int descriptionResIdDisabled;

		Badge(int id, int badgeName, int imgEnable, int imgDisable, int descriptionResIdEnabled, int descriptionResIdDisabled) {
			this.id = id;
			this.badgeName = badgeName;
			this.imgEnable = imgEnable;
			this.imgDisable = imgDisable;
			this.descriptionResIdEnabled = descriptionResIdEnabled;
			this.descriptionResIdDisabled = descriptionResIdDisabled;
		}

		/**
		 * Returns null rather than throwing for an unknown id. Each call scans values(), which
		 * returns a fresh array copy, so the cost grows with the number of constants.
		 */
		@Nullable
		public static Badge fromValue(int id) {
			for (Badge badge : values()) {
				if (badge.belongsTo(id)) {
					return badge;
				}
			}
			return null;
		}

		/**
		 * Plain int equality; this is the only match test fromValue uses.
		 */
		private boolean belongsTo(int id) {
			return this.id == id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns an R.string resource id, not the text itself. Resolve it through a Context or
		 * Resources.
		 */
		public int getBadgeName() {
			return badgeName;
		}

		/**
		 * R.drawable id of the enabled image. getImgDisable returns the matching inactive
		 * drawable.
		 */
		public int getImgEnable() {
			return imgEnable;
		}

		public int getImgDisable() {
			return imgDisable;
		}

		/**
		 * Enabled and disabled descriptions are separate R.string resources, one for each state.
		 */
		public int getDescriptionResIdEnabled() {
			return descriptionResIdEnabled;
		}

		public int getDescriptionResIdDisabled() {
			return descriptionResIdDisabled;
		}
	}
}
