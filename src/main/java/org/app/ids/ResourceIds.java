/*
 * Gives the layout view ids a second home under ResourceIds.Id, each field holding the same int as
 * the R.id field of its name, so a lookup by either finds the same view; both classes only hold
 * constants, and their private constructors allow no instances.
 */
package org.app.ids;

import com.giftlab.tank.R;

/**
 * The view ids that screens look up, under the names their layouts give them.
 */
public final class ResourceIds {
	private ResourceIds() {
	}

	public static final class Id {
		private Id() {
		}

		/**
		 * The names copy the layout ids unchanged, prefixes and all, so a layout id that is
		 * renamed must be renamed here as well or this class stops compiling.
		 */
		public static final int btn = R.id.btn;
		public static final int btnAuthFb = R.id.btnAuthFb;
		public static final int btnAuthVk = R.id.btnAuthVk;
		public static final int btnBack = R.id.btnBack;
		public static final int btnExpand = R.id.btnExpand;
		public static final int btnInstall = R.id.btnInstall;
		public static final int btnLike = R.id.btnLike;
		public static final int btnShare = R.id.btnShare;
		public static final int ivActivate = R.id.ivActivate;
		public static final int ivAvatarOffer = R.id.ivAvatarOffer;
		public static final int ivProfileAvatar = R.id.ivProfileAvatar;
		public static final int lblAll = R.id.lblAll;
		public static final int lblInfo = R.id.lblInfo;
		public static final int lblInstalled = R.id.lblInstalled;
		public static final int list = R.id.list;
		public static final int llDesc = R.id.llDesc;
		public static final int llReward = R.id.llReward;
		public static final int llSug = R.id.llSug;
		public static final int progressActivate = R.id.progressActivate;
		public static final int shareLikeContainer = R.id.shareLikeContainer;
		public static final int tvNameOffer = R.id.tvNameOffer;
		public static final int tvPreview = R.id.tvPreview;
		public static final int tvProfileName = R.id.tvProfileName;
		public static final int tvSale = R.id.tvSale;
		public static final int tvTitle = R.id.tvTitle;
		public static final int viewPager = R.id.viewPager;
		public static final int vpSug = R.id.vpSug;
	}
}
