/*
 * At startup, the app records consent if it is missing, creates the sound manager singleton early,
 * and on two device models activates a fixed list of product IDs through the product manager.
 * MultiDex is installed while the base context is attached, which happens before onCreate runs.
 */
package br.com.belvizo.turmadamonica;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.game.control.GameSoundManager;

import java.util.ArrayList;
import java.util.List;

public class Application extends ZUApplication
{
	/**
	 * A public static flag; this class reads or writes it only through its initial value of false.
	 */
	public static boolean openShopFromOffer = false;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// After this, hasConsent holds on every launch, and setConsent runs only when consent is
		// missing.
		if (!ZUConfigManager.getInstance().hasConsent())
			ZUConfigManager.getInstance().setConsent();

		// Called only for its side effect of creating the singleton at app start.
		GameSoundManager.getInstance();

		checkDevice();
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// This must run in attachBaseContext, after super, so the extra dex files are loaded
		// before other app code runs.
		MultiDex.install(this);
	}

	@Override
	public void onAdmobInitializationComplete()
	{
		
	}

	/**
	 * Ativa produtos automaticamente em modelos específicos de aparelho.
	 */
	public void checkDevice()
	{
		// Build.MODEL is compared exactly and case-sensitively, so only these two spellings match.
		// On any other model nothing is activated.
		String model = Build.MODEL;
		if (model.equals("M7sLite") || model.equals("M7S_LITE"))
		{
			List<String> productsToActive = new ArrayList<>();

			productsToActive.add("br.com.belvizo.turmadamonica.pt.doquevoceestabrincando");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.artenapraca");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.odiaemqueocascaofugiudecasadenovo");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.perdidosnomeiodoquarto");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.vaibrincarlaforacebolinha");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.brincadeirasmodernas");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.reiporumdia");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.teatrodefantoches");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.os4musicosdobairrodolimoeiro");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.chamadasdelongadistancia");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.amarraoulargadopecebolinha");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.cebolinhacontraocapitaofeionoreinodobueiro");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.cinemaemcasa");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.chamadasdelongadistancia");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.intrigainterplanetaria");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.peteca");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.asfantasiasdecarnaval");
			productsToActive.add("br.com.belvizo.turmadamonica.pt.noreinodobueiro");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.osnamorados");

			productsToActive.add("br.com.belvizo.turmadamonica.pt.naoseionomedissomasemuitodivertido");

			// Each ID is activated with the same call and false flag that testPurchase in
			// InAppTestActivity uses.
			for (String product : productsToActive)
			{
				ZUProductManager.getInstance().activateProductWithID(product, false);
			}
		}
	}
}
