/*
 * A product whose video lives inside its father's bundle: with father bundle "a" and own bundle
 * "b", the path is the bundles path plus "/a/b_video.m4v". father must be set before either path
 * is read.
 */
package br.com.belvizo.turmadamonica;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

public class VinhetaProduct extends ZUProduct {

	public ZUProduct father;

	public String getProductBundlePath() {
		return String.format("%s/%s", ZUFileHelper.getBlundesPath(), father.getBundle());
	}

	@Override
	public String getVideoPath() {
		return String.format("%s/%s_video.m4v", getProductBundlePath(), getBundle());
	}
}
