/*
 * Lists in-app products, collections or promos from the product and promo managers, and lets a
 * tester activate any one of them. Each row is green when the product manager reports it purchased
 * and red otherwise. The listType field picks which source the adapter reads. The three onClick
 * handlers change listType and call notifyDataSetChanged, so getCount, getItem and getView all
 * rebuild from the new source. Tapping a row opens a two-choice dialog; its purchase choice
 * activates the row's ID and redraws the list, so the row's color shows the new state.
 */
package br.com.belvizo.balboa.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppTestActivity extends ZUActivity
{
	private ListView listView;
	/**
	 * Selects the source the adapter reads: 0 is products, 1 is collections and 2 is promos. Any
	 * other value makes getCount return 0, and the position helpers fall out of their switches.
	 */
	private int listType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		listView = ZUFinder.findViewById(this, R.id.listView);
		listView.setAdapter(new TestAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				final CharSequence[] choices = new CharSequence[]{"Testar Compra", "Testar Download"};

				AlertDialog.Builder alert = new AlertDialog.Builder(InAppTestActivity.this);
				alert.setTitle("Escolha:");
				alert.setItems(choices, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the index into choices: 0 is the purchase entry and 1 is the
						// download entry.
						if (which == 0)
							testPurchase(getProductIDWithPosition(position));

						if (which == 1)
							testDownload(getProductIDWithPosition(position));
					}
				});

				alert.show();
			}
		});
	}

	public String getTitleWithPosition(int position)
	{
		// Each case casts the adapter item to the type its listType supplies. The same switch
		// shape repeats in the two helpers below, so a new list type needs a case in all three
		// helpers and in the adapter.
		switch (listType)
		{
			case 0: ZUProduct product = (ZUProduct) listView.getAdapter().getItem(position); return product.getName();
			case 1: ZUCollection collection = (ZUCollection) listView.getAdapter().getItem(position); return collection.getName();
			case 2: ZUPromo promo = (ZUPromo) listView.getAdapter().getItem(position); return promo.getTitle();
		}

		return "";
	}

	public boolean isItemCompradoWithPosition(int position)
	{
		String productIdentifier = "";
		switch (listType)
		{
			case 0: ZUProduct product = (ZUProduct) listView.getAdapter().getItem(position); productIdentifier = product.getProductID(); break;
			case 1: ZUCollection collection = (ZUCollection) listView.getAdapter().getItem(position); productIdentifier = collection.getCollectionID(); break;
			case 2: ZUPromo promo = (ZUPromo) listView.getAdapter().getItem(position); productIdentifier = promo.getPromoID(); break;
		}

		// The purchase check always goes through the product manager, for collections and promos
		// too, keyed by their own IDs.
		return ZUProductManager.getInstance().checkPurchaseWithProductID(productIdentifier);
	}

	public String getProductIDWithPosition(int position)
	{
		switch (listType)
		{
			case 0: ZUProduct product = (ZUProduct) listView.getAdapter().getItem(position); return product.getProductID();
			case 1: ZUCollection collection = (ZUCollection) listView.getAdapter().getItem(position); return collection.getCollectionID();
			case 2: ZUPromo promo = (ZUPromo) listView.getAdapter().getItem(position); return promo.getPromoID();
		}

		return "";
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.inapptest_activity;
	}

	private void testPurchase(String productID)
	{
		// Activating and then notifying makes getView run isItemCompradoWithPosition again, so the
		// row turns green once the activation is reported as purchased.
		ZUProductManager.getInstance().activateProductWithID(productID, false);
		((TestAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private void testDownload(String productID)
	{
		((TestAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void onClickInApps(View view)
	{
		// Each handler switches the source and redraws the list. Any position taken before the
		// switch now indexes the new source.
		listType = 0;
		((TestAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void onClickColecoes(View view)
	{
		listType = 1;
		((TestAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void onClickPromos(View view)
	{
		listType = 2;
		((TestAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private class TestAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			switch (listType)
			{
				case 0: return ZUProductManager.getInstance().getObjects().size();
				case 1: return ZUProductManager.getInstance().getCollections().size();
				case 2:
				{
					// Counts the promos as getItem merges them: a legacy promo replaces the promo of its key.
					Map<String, ZUPromo> promos = new LinkedHashMap<>(ZUPromoManager.getInstance().getObjects());
					promos.putAll(ZUPromoManager.getInstance().getLegacyObjects());
					return promos.size();
				}
			}

			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			switch (listType)
			{
				case 0: return ZUProductManager.getInstance().getObjects().get(position);
				case 1: return ZUProductManager.getInstance().getCollections().get(position);
				case 2:
				{
					// getCount and getItem both rebuild this merge on every call. LinkedHashMap
					// keeps first-insertion order: with objects {a, b} and legacy {b, c}, the
					// values are [a, legacy b, c]. So b keeps its slot but shows the legacy promo,
					// and getCount gives 3.
					Map<String, ZUPromo> promos = new LinkedHashMap<>();
					promos.putAll(ZUPromoManager.getInstance().getObjects());
					promos.putAll(ZUPromoManager.getInstance().getLegacyObjects());

					List<ZUPromo> values = new ArrayList<>(promos.values());
					return values.get(position);
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// Row IDs are just positions, so they are not stable across a listType change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused as they are. Every text and color is set below, so nothing
			// from a previous row carries over.
			if (convertView == null)
				convertView = LayoutInflater.from(ZUApplication.getContext()).inflate(R.layout.inapptest_list_item, null);

			TextView titleTextView = convertView.findViewById(R.id.title);
			titleTextView.setText(getTitleWithPosition(position));

			TextView productIDTextView = convertView.findViewById(R.id.productID);
			productIDTextView.setText(getProductIDWithPosition(position));

			if (isItemCompradoWithPosition(position))
			{
				convertView.setBackgroundColor(Color.GREEN);
				titleTextView.setTextColor(Color.BLACK);
				productIDTextView.setTextColor(Color.BLACK);
			}
			else
			{
				convertView.setBackgroundColor(Color.RED);
				titleTextView.setTextColor(Color.WHITE);
				productIDTextView.setTextColor(Color.WHITE);
			}

			return convertView;
		}
	}
}
