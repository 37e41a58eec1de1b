package com.evveza.proplus;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.SliderViewHolder> {
    private static final String TAG = "ImageSliderAdapter";
    private Context context;
    /**
     * Holds objects with optional "image" and "data" string keys. It is never null, because the
     * constructor, updateImageData and clearImages all substitute an empty array.
     */
    private JSONArray imageData;

    public ImageSliderAdapter(Context context) {
        this.context = context;
        this.imageData = new JSONArray();
    }

    /**
     * Caches the image and spinner views of item_image_slide. findViewById gives null when an id
     * is missing from the layout, which is why the bind code checks both fields before using them.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final ProgressBar progressBar;

        public SliderViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.slider_image);
            progressBar = view.findViewById(R.id.slider_progress);
        }
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_slide, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        try {
            android.util.Log.d(TAG, "=== [Banner] Binding image at position " + position + " ===");
            
            // Guards a position at or past the end, for example position 3 when the array length
            // is 3. The spinner is hidden so a recycled page does not keep spinning with no image.
            if (position >= imageData.length()) {
                android.util.Log.w(TAG, "[Banner] Position " + position + " is out of bounds (data length: " + imageData.length() + ")");
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                android.util.Log.d(TAG, "=== [Banner] Binding completed for position " + position + " ===");
                return;
            }

            // getJSONObject throws JSONException when the element is not an object, and that is
            // handled by the first catch below. optString returns "" for missing keys, so later
            // code never sees null here.
            JSONObject item = imageData.getJSONObject(position);
            String imageUrl = item.optString("image", "");
            String data = item.optString("data", "");
            android.util.Log.d(TAG, "[Banner] Position " + position + " - Raw image URL: " + (imageUrl.isEmpty() ? "empty" : imageUrl));
            android.util.Log.d(TAG, "[Banner] Position " + position + " - Data: " + (data.isEmpty() ? "empty" : data));
            
            try {
                // A holder can be reused from another position, so its pending request is
                // cancelled first. This stops a late load for the old item from painting over this
                // one. A failure here is only logged, and binding continues.
                Glide.with(context).clear(holder.imageView);
                android.util.Log.d(TAG, "[Banner] Position " + position + " - Cleared previous Glide load");
            } catch (Exception e) {
                Log.w(TAG, "[Banner] Position " + position + " - Error clearing Glide: " + e.getMessage());
            }
            
            // The spinner is shown before loading starts. This method hides it again only when
            // there is no URL to load or when binding fails.
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                android.util.Log.d(TAG, "[Banner] Position " + position + " - Progress bar shown");
            } else {
                android.util.Log.w(TAG, "[Banner] Position " + position + " - Progress bar is null");
            }
            if (holder.imageView != null) {
                // Scale type and visibility are set on every bind because the holder may come from
                // another position with different view state.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setVisibility(View.VISIBLE);
                android.util.Log.d(TAG, "[Banner] Position " + position + " - ImageView shown with centerCrop scaleType");
            } else {
                android.util.Log.e(TAG, "[Banner] Position " + position + " - ImageView is null!");
            }
            
            // Normalize image URL (convert relative to absolute)
            String normalizedImageUrl = normalizeUrl(imageUrl);
            android.util.Log.d(TAG, "[Banner] Position " + position + " - Normalized URL: " + (normalizedImageUrl.isEmpty() ? "empty" : normalizedImageUrl));

            // normalizeUrl returns "" for null or blank input. In that case nothing is loaded and
            // the spinner is hidden rather than left visible.
            if (!normalizedImageUrl.isEmpty()) {
                android.util.Log.d(TAG, "[Banner] Position " + position + " - Calling ImageLoaderHelper.loadImage()");
                ImageLoaderHelper.loadImage(context, normalizedImageUrl, holder.imageView, holder.progressBar);
                android.util.Log.d(TAG, "[Banner] Position " + position + " - ImageLoaderHelper.loadImage() called");
            } else {
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                android.util.Log.w(TAG, "[Banner] Position " + position + " - Empty image URL, skipping load");
            }

            // The value is trimmed once here and captured by the listener, so a tap acts on the
            // data of the item bound most recently.
            String trimmedData = data.trim();
            
            // The listener is replaced on every bind, so a recycled view does not keep the tap
            // target of the previous item.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Image clicked at position " + position + ", Data: " + trimmedData);
                    
                    if (trimmedData.isEmpty()) {
                        Log.d(TAG, "Data is empty, doing nothing");
                        return;
                    }
                    
                    // Only open data with a known link scheme
                    if (trimmedData.startsWith("http://") || 
                        trimmedData.startsWith("https://") ||
                        trimmedData.startsWith("intent://") ||
                        trimmedData.startsWith("upi://") ||
                        trimmedData.startsWith("tel:") ||
                        trimmedData.startsWith("mailto:") ||
                        trimmedData.startsWith("sms:") ||
                        trimmedData.startsWith("whatsapp://")) {
                        Log.d(TAG, "Data is a valid URL, opening: " + trimmedData);
                        openUrl(trimmedData);
                    } else {
                        Log.d(TAG, "Data is not a valid URL, doing nothing");
                    }
                }
            });
            
            android.util.Log.d(TAG, "=== [Banner] Binding completed for position " + position + " ===");
        } catch (JSONException e) {
            android.util.Log.e(TAG, "[Banner] JSONException binding image at position " + position, e);
            android.util.Log.e(TAG, "[Banner] Error message: " + e.getMessage());
            e.printStackTrace();
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "[Banner] Unexpected error binding image at position " + position, e);
            android.util.Log.e(TAG, "[Banner] Error message: " + e.getMessage());
            e.printStackTrace();
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageData.length();
    }

    /**
     * Keeps the caller's array reference as it is. Null becomes an empty array, so getItemCount
     * and binding always have an array to read.
     */
    public void updateImageData(JSONArray newData) {
        this.imageData = newData != null ? newData : new JSONArray();
        notifyDataSetChanged();
        Log.d(TAG, "Image data updated with " + imageData.length() + " items");
    }

    /**
     * Returns null for any position outside 0 to length minus 1, including negative positions, and
     * also when the element is not a JSON object.
     */
    public JSONObject getImageData(int position) {
        try {
            if (position >= 0 && position < imageData.length()) {
                return imageData.getJSONObject(position);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error getting image data at position " + position, e);
        }
        return null;
    }

    /**
     * Returns the raw "image" values, without normalizing them. If an element is not an object,
     * the loop stops at that index and the remaining slots stay null.
     */
    public String[] getAllImageUrls() {
        String[] urls = new String[imageData.length()];
        try {
            for (int i = 0; i < imageData.length(); i++) {
                JSONObject item = imageData.getJSONObject(i);
                urls[i] = item.optString("image", "");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error getting all image URLs", e);
        }
        return urls;
    }

    public void clearImages() {
        this.imageData = new JSONArray();
        notifyDataSetChanged();
        Log.d(TAG, "Images cleared");
    }

    private void openUrl(String url) {
        try {
            if (url == null || url.trim().isEmpty()) {
                Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
                return;
            }

            // Check if it's an intent URL
            if (url.toLowerCase().trim().startsWith("intent://")) {
                try {
                    // Parse the intent URL
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector means only
                    // intent-filter matching can choose the target, not an explicit class named in
                    // the link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    
                    // Try to resolve the activity
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        Toast.makeText(context, "Opening app...", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // If can't resolve, try with browser fallback
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
                            openUrl(fallbackUrl); // Recursively open fallback URL
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error handling intent URL", e);
                }
            }

            // For regular URLs (http, https), upi://, tel:, mailto:, etc.
            // Use ACTION_VIEW - Android will automatically open appropriate app
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Check if there's an app that can handle this intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                Toast.makeText(context, "Opening URL...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No app found to open this URL", Toast.LENGTH_SHORT).show();
                Log.w(TAG, "No app found to handle URL: " + url);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error opening URL: " + url, e);
            Toast.makeText(context, "Failed to open URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Normalize image URL by converting relative URLs to absolute URLs
     * - If URL starts with "http", it's already absolute
     * - If URL starts with "/", the leading "/" is dropped and the rest appended to the host root plus "/"
     * - Otherwise, append to the host root plus "/"
     */
    private String normalizeUrl(String url) {
        // Trims the input, returns values starting with "http" (which includes "https") unchanged,
        // and otherwise prefixes the host root plus a slash.
        android.util.Log.d(TAG, "[Banner] normalizeUrl() called with: " + (url != null ? url : "null"));
        
        if (url == null) {
            android.util.Log.w(TAG, "[Banner] normalizeUrl: url is null, returning empty");
            return "";
        }
        
        String trimmedUrl = url.trim();
        if (trimmedUrl.isEmpty()) {
            android.util.Log.w(TAG, "[Banner] normalizeUrl: url is empty after trim");
            return "";
        }

        // Already absolute URL
        if (trimmedUrl.startsWith("http")) {
            android.util.Log.d(TAG, "[Banner] normalizeUrl: Already absolute URL: " + trimmedUrl);
            return trimmedUrl;
        }

        // Relative URL - need to convert to absolute
        String baseUrl = ApiService.getHostRoot() + "/";
        android.util.Log.d(TAG, "[Banner] normalizeUrl: Base URL: " + baseUrl);

        String normalizedUrl;
        if (trimmedUrl.startsWith("/")) {
            normalizedUrl = baseUrl + trimmedUrl.substring(1);
            android.util.Log.d(TAG, "[Banner] normalizeUrl: Normalized (had /): " + url + " -> " + normalizedUrl);
        } else {
            normalizedUrl = baseUrl + trimmedUrl;
            android.util.Log.d(TAG, "[Banner] normalizeUrl: Normalized (no /): " + url + " -> " + normalizedUrl);
        }

        return normalizedUrl;
    }
}
