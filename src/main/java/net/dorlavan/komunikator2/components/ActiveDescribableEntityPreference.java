/*
 * Shows a dialog that lists entities from a DAO in a filterable list and lets the user enable or
 * disable them, with buttons to enable all, disable all or apply. Each time the dialog is built, a
 * fresh picker adapter is made from the DAO, loader and application, and typing in the text box
 * passes the text to that adapter's filter. Select all and deselect all write every entity back
 * through the DAO and redraw the list. On close the DAO is read again and, if nothing is enabled,
 * one entity is turned back on before the base class finishes.
 */
package net.dorlavan.komunikator2.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;

/**
 * Dialog preference listing entities with a filter box. Call setEntityDao, setResourceLoader and
 * setApplication before the dialog opens, because onPrepareDialogBuilder hands those fields to a
 * new adapter each time.
 */
public class ActiveDescribableEntityPreference<T extends DescribableEntity & SymbolEntity & OptionalEntity>
		extends DialogPreference implements DialogInterface.OnClickListener {

	/**
	 * Replaced on every dialog build; the button handlers and onDialogClosed read it, so they only
	 * work once onPrepareDialogBuilder has run.
	 */
	private DescribableSymbolEntityPickerAdapter<T> m_adapter;
	private Application m_application;
	private AbstractDao<T, Long> m_dao;
	private ResourceLoader m_loader;

	public ActiveDescribableEntityPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActiveDescribableEntityPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPersistent(true);
	}

	public void setEntityDao(AbstractDao<T, Long> dao) {
		m_dao = dao;
	}

	public void setResourceLoader(ResourceLoader loader) {
		m_loader = loader;
	}

	public void setApplication(Application application) {
		m_application = application;
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		builder.setTitle(getSummary());
		m_adapter = new DescribableSymbolEntityPickerAdapter<>(getContext(), m_loader, m_dao, m_application);

		final EditText et = new EditText(getContext());
		final ListView lv = new ListView(getContext());
		final LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setFocusable(true);
		ll.setFocusableInTouchMode(true);

		ll.addView(et);
		ll.addView(lv);

		lv.setAdapter(m_adapter);

		et.setHint(R.string.filtering_hint);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change re-filters with the whole current text, not just the characters that
				// changed.
				m_adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		builder.setView(ll);
		// Null listeners here; showDialog installs the real handlers for the positive and negative
		// buttons once the dialog exists.
		builder.setPositiveButton(R.string.action_select_all, null);
		builder.setNeutralButton(R.string.action_apply, null);
		builder.setNegativeButton(R.string.action_deselect_all, null);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		final AlertDialog dialog = (AlertDialog) getDialog();
		// A View listener set directly on the button replaces the dialog's own click handling, so
		// Select all and Deselect all leave the dialog open, while the neutral Apply button keeps
		// the default and dismisses it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(m_onPositiveButtonClicked);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(m_onNegativeButtonClicked);
	}

	private final View.OnClickListener m_onPositiveButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setEnabledForAll(true);
		}
	};
	private final View.OnClickListener m_onNegativeButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setEnabledForAll(false);
		}
	};

	/**
	 * Acts on every row in the table, not only the rows matching the current filter, and saves
	 * them in one transaction before the adapter redraws.
	 */
	private void setEnabledForAll(boolean enabled) {
		List<T> allEntities = m_dao.loadAll();
		for (T entity : allEntities)
			entity.setEnabled(enabled);

		m_dao.updateInTx(allEntities);
		m_adapter.notifyDataSetChanged();
	}


	private int countEnabled() {
		int count = 0;

		// Counts from a fresh database read, not from the adapter's rows.
		List<T> entities = m_dao.loadAll();
		for (T entity : entities)
			if (entity.getEnabled())
				count++;

		return count;
	}

	protected boolean isBlank() {
		return countEnabled() == 0;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// keep at least one entity enabled by re-enabling the last one changed
		if (isBlank()) {
			// Checked on every close, whatever positiveResult is; the id to restore is taken from
			// the adapter.
			long lastChangedId = m_adapter.getLastChangedId();
			T last = m_dao.load(lastChangedId);
			last.setEnabled(true);
			m_dao.update(last);
			Toast.makeText(getContext(), R.string.toast_at_least_one_enabled, Toast.LENGTH_LONG).show();
		}

		super.onDialogClosed(positiveResult);
	}
}
