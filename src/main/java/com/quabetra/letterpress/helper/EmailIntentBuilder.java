package com.quabetra.letterpress.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.safedk.android.utils.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fluent builder for creating mailto: URIs, and sending emails by firing {@link
 * Intent#ACTION_SENDTO ACTION_SENDTO} intents.
 */
public final class EmailIntentBuilder {
  
  private final Context context;

  private final Set toAddresses = new LinkedHashSet();

  private final Set ccAddresses = new LinkedHashSet();

  private final Set bccAddresses = new LinkedHashSet();

  private String subject;

  private String body;

  /**
   * Instances come only from from(). A null context throws IllegalArgumentException.
   */
  private EmailIntentBuilder(Context context) {
    this.context = (Context) requireNonNull(context);
  }


  private boolean appendParam(
      StringBuilder s, String name, String value, boolean hasQueryParameters) {
    // Nothing is written for a null value, and hasQueryParameters is passed back unchanged, so
    // the next separator stays correct.
    if (value == null) {
      return hasQueryParameters;
    }
    char sep;
    // hasQueryParameters is true once a parameter has been written, so later parameters use '&'
    // and the first uses '?'.
    if (hasQueryParameters) {
      sep = '&';
    } else {
      sep = '?';
    }
    s.append(sep);
    s.append(name);
    s.append('=');
    s.append(Uri.encode(value));
    return true;
  }

  private boolean appendList(
      StringBuilder s, String name, Set addresses, boolean hasQueryParameters) {
    if (addresses.isEmpty()) {
      return hasQueryParameters;
    }
    char sep;
    if (hasQueryParameters) {
      sep = '&';
    } else {
      sep = '?';
    }
    s.append(sep);
    s.append(name);
    s.append('=');
    appendAddresses(s, addresses);
    return true;
  }

  private void appendAddresses(StringBuilder s, Set addresses) {
    if (addresses.isEmpty()) {
      return;
    }
    for (String address : (Set<String>) addresses) {
      s.append(encodeAddress(address));
      s.append(',');
    }
    // Drops the trailing comma.
    s.setLength(s.length() - 1);
  }

  private void validateEmail(String email) {
    requireNonNull(email); // short-circuit in case of null
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      throw new IllegalArgumentException(
          "Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)");
    }
  }

  private void checkNoLineBreaks(String value) {
    boolean containsCR = value.indexOf('\r') != -1;
    boolean containsLF = value.indexOf('\n') != -1;
    if (containsCR || containsLF) {
      throw new IllegalArgumentException("Argument must not contain line breaks");
    }
  }


  /**
   * Order matters: CRLF is folded first so it doesn't become two breaks. "a\r\nb\rc\nd" becomes
   * "a\r\nb\r\nc\r\nd".
   */
  static String normalizeNewlines(String value) {
    // replace all CRLF sequences with LF
    return value.replaceAll("\r\n", "\n")
        // replace remaining single CRs with LF
        .replace('\r', '\n')
        // replace all LF with CRLF
        .replaceAll("\n", "\r\n");
  }

  private Uri buildUri() {
    StringBuilder s = new StringBuilder(1024);
    s.append("mailto:");
    appendAddresses(s, toAddresses);
    // each append returns whether a query parameter has been written so far,
    // so we can safely chain all invocations
    boolean hasQueryParameters = false;
    hasQueryParameters = appendList(s, "cc", ccAddresses, hasQueryParameters);
    hasQueryParameters = appendList(s, "bcc", bccAddresses, hasQueryParameters);
    hasQueryParameters = appendParam(s, "subject", subject, hasQueryParameters);
    hasQueryParameters = appendParam(s, "body", body, hasQueryParameters);
    return Uri.parse(s.toString());
  }

  private void launch(Intent intent) {
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
    if (!(context instanceof Activity)) {
      // We're not launching from an activity, so we need to set the NEW_TASK flag
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

	safedkStartActivity(context, intent);
  }

  /**
   * Splits at the last '@' so the separator stays literal while each side is encoded. value must
   * contain '@', which addTo's Patterns.EMAIL_ADDRESS check guarantees.
   */
  static String encodeAddress(String value) {
    // escape the local and domain parts separately
    int marker = value.lastIndexOf('@');
    String localPart = value.substring(0, marker);
    String domain = value.substring(marker + 1);
    return Uri.encode(localPart) + '@' + Uri.encode(domain);
  }


  public static EmailIntentBuilder from(Context context) {
    return new EmailIntentBuilder(context);
  }

  /**
   * Adds {@code address} to the list of email recipients.
   */public EmailIntentBuilder addTo(String address) {
    validateEmail(address);
    toAddresses.add(address);
    return this;
  }

  /**
   * Sets the subject of this email.
   */
  public EmailIntentBuilder setSubject(String subject) {
    requireNonNull(subject); // short-circuit in case of null
    // Line breaks in the subject are refused rather than normalized as in the body.
    checkNoLineBreaks(subject);
    this.subject = subject;
    return this;
  }

  /**
   * Sets the body of this email.
   *
   * <p>Line breaks are automatically converted to CRLF sequences.
   */public EmailIntentBuilder setBody(String body) {
    requireNonNull(body);
    this.body = normalizeNewlines(body);
    return this;
  }

  /**
   * Builds an implicit {@link Intent#ACTION_SENDTO ACTION_SENDTO} intent, but doesn't send it.
   *
   * @return The created implicit intent, never {@code null}.
   */public Intent buildIntent() {
    return new Intent(Intent.ACTION_SENDTO, buildUri());
  }

  /**
   * Tries to send the email.
   *
   * <p>This method will fire an implicit {@link Intent#ACTION_SENDTO ACTION_SENDTO} intent with
   * scheme {@code mailto:}. If no email app is installed the intent cannot be delivered, and this
   * method returns {@code false}. Otherwise the found email app will be launched.
   *
   * <p>If the caller passed {@code context} isn't an activity the built intent gets the {@link
   * Intent#FLAG_ACTIVITY_NEW_TASK FLAG_ACTIVITY_NEW_TASK} flag.
   *
   * @return A flag whether an email intent could be delivered.
   * @see #buildIntent()
   */
  public boolean send() {
    Intent intent = buildIntent();
    // Only ActivityNotFoundException turns into false; any other exception propagates.
    try {
      launch(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  private static Object requireNonNull(Object obj)
  {
	  // Throws IllegalArgumentException, not NullPointerException, for null.
	  if ( obj == null )
	  {
		  throw new IllegalArgumentException( "Argument must not be null");
	  }
	  else
	  {
		  return obj;
	  }
  }

  
  public static void safedkStartActivity(Context context, Intent intent) 
  {
		  Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		  // A null intent is skipped silently.
		  if (intent == null)
		  
		  {
			  return;
		  }
		  context.startActivity(intent);
		  
  }
  
}
