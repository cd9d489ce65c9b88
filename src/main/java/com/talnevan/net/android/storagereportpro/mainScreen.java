/*
 * Keeps a password vault in the private "VAULT" preferences. The first Open stores a random salt,
 * derives an AES key from the master password and saves CHECK encrypted under it. Later Opens
 * derive the key again and accept it only if that value decrypts back to CHECK. Once key is set,
 * the button adds entries, each saved as one encrypted "title\nuser\npassword" string in the
 * ENTRIES set that load decrypts for the list.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password vault: the first use sets a master password, later uses ask for it. Entries (title,
 * user, password) are kept in private preferences, AES-encrypted with a key derived from it.
 */
public class mainScreen extends ListScreen implements View.OnClickListener
{
	/**
	 * Known text whose encrypted form is stored under "CHECK"; decrypting it back to this value is
	 * how a typed master password is verified.
	 */
	static final String CHECK = "VAULT";
	SharedPreferences vault;
	SecretKeySpec key;
	EditText master, confirm;
	Button open;
	/**
	 * Decrypted entries as {title, user, password}, kept in the order their titles were added to
	 * aa, so a list position indexes this list.
	 */
	ArrayList<String[]> entries = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		vault = getSharedPreferences("VAULT", MODE_PRIVATE);
		// Whether "CHECK" is stored decides between first use and unlock, both for the hint and
		// for creating confirm; confirm stays null on unlock.
		master = add(passwordField(vault.contains("CHECK") ? "Master password" : "New master password"));
		if (!vault.contains("CHECK"))
			confirm = add(passwordField("Master password again"));
		open = button("Open", this);
	}

	private EditText passwordField(String hint)
	{
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return field;
	}

	public void onClick(View v)
	{
		if (key != null)
		{
			addEntry();
			return;
		}
		String password = master.getText().toString();
		try
		{
			if (confirm != null)
			{
				if (password.length() == 0 || !password.equals(confirm.getText().toString()))
				{
					Toast.makeText(getApplicationContext(), "The passwords do not match!", Toast.LENGTH_LONG).show();
					return;
				}
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				// The salt must be committed before deriveKey, which reads it back from the
				// preferences.
				vault.edit().putString("SALT", Base64.encodeToString(salt, Base64.NO_WRAP)).commit();
				key = deriveKey(password);
				vault.edit().putString("CHECK", encrypt(CHECK)).commit();
			}
			else
			{
				key = deriveKey(password);
				// A wrong key makes decryption fail its padding check or return other text; either
				// way the catch reports a wrong password.
				if (!CHECK.equals(decrypt(vault.getString("CHECK", ""))))
					throw new Exception();
			}
		}
		catch (Exception ex)
		{
			// Clearing key keeps the screen in unlock mode, so the next click tries a password
			// again instead of adding an entry.
			key = null;
			Toast.makeText(getApplicationContext(), "Wrong master password!", Toast.LENGTH_LONG).show();
			return;
		}
		master.setVisibility(View.GONE);
		if (confirm != null)
			confirm.setVisibility(View.GONE);
		open.setText("Add entry");
		load();
	}

	void load()
	{
		entries.clear();
		aa.clear();
		// The stored set has no fixed order, so the list order can change between loads; an entry
		// that fails to decrypt is skipped.
		for (String stored : vault.getStringSet("ENTRIES", new HashSet<String>()))
		{
			try
			{
				// The limit of 3 keeps later newlines inside the password, so "a\nb\nc\nd" gives
				// {"a", "b", "c\nd"}.
				String[] entry = decrypt(stored).split("\n", 3);
				entries.add(entry);
				aa.add(entry[0]);
			}
			catch (Exception ex)
			{
			}
		}
	}

	void addEntry()
	{
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText title = new EditText(this), user = new EditText(this);
		title.setHint("Title");
		user.setHint("User");
		fields.addView(title);
		fields.addView(user);
		final EditText password = passwordField("Password");
		fields.addView(password);
		new AlertDialog.Builder(this).setTitle("New entry").setView(fields)
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The set is copied before adding because the one getStringSet returns is not
					// to be changed in place.
					Set<String> stored = new HashSet<String>(vault.getStringSet("ENTRIES", new HashSet<String>()));
					stored.add(encrypt(title.getText() + "\n" + user.getText() + "\n" + password.getText()));
					vault.edit().putStringSet("ENTRIES", stored).commit();
					load();
				}
				catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "Cannot save the entry: " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNegativeButton("Cancel", null).show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String[] entry = entries.get(position);
		new AlertDialog.Builder(this).setTitle(entry[0]).setMessage("User: " + entry[1] + "\nPassword: " + entry[2])
		.setPositiveButton("OK", null).show();
	}

	private SecretKeySpec deriveKey(String password) throws Exception
	{
		// SALT must already be stored; the same password and salt always give the same key.
		byte[] salt = Base64.decode(vault.getString("SALT", ""), Base64.NO_WRAP);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// PBKDF2 with HMAC-SHA1, 1000 iterations and a 128-bit output, used directly as an AES-128
		// key.
		byte[] bytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();
		return new SecretKeySpec(bytes, "AES");
	}

	/** AES/CBC with a random IV, which leads the Base64 text. */
	private String encrypt(String text) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
		// 16 IV bytes come first, then ciphertext padded to a multiple of 16: "VAULT" (5 bytes)
		// seals to 16 bytes, 32 in all, which is 44 Base64 characters.
		byte[] all = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(sealed, 0, all, iv.length, sealed.length);
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	private String decrypt(String stored) throws Exception
	{
		byte[] all = Base64.decode(stored, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Splits the bytes the way encrypt joined them; a wrong key or input shorter than 16 bytes
		// throws to the caller.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
	}
}
