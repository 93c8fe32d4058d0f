/*
 * Shows one receipt photo, loaded from local storage with Picasso, together with its card tail and
 * amount. Views are bound in onActivityCreated, which needs the rootView set in onCreateView.
 */
package com.garbevio.taker.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevio.taker.R;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.PhotoUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class GalleryImageFragment extends Fragment {
	
	private View rootView;
	private ImageView iv;
	private TextView tvLast4;
	private TextView tvFee;
	private ReceiptPhoto photo;
	
	/**
	 * For the system, which recreates the fragment with its arguments.
	 */
	public GalleryImageFragment() {
	}

	/**
	 * photo may be null; then the views keep their layout defaults. It is kept in the arguments
	 * too, so a recreated fragment shows it again.
	 */
	public GalleryImageFragment(ReceiptPhoto photo) {
		this.photo = photo;
		Bundle args = new Bundle();
		args.putSerializable("photo", photo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iv = (ImageView)rootView.findViewById(R.id.gallery_image);
		tvLast4 = (TextView)rootView.findViewById(R.id.gallery_tv_last4);
		tvFee = (TextView)rootView.findViewById(R.id.gallery_tv_fee);
		// After the system recreates the fragment through the empty constructor, the field is null
		// and the receipt comes back from the arguments.
		if (photo == null && getArguments() != null) {
			photo = (ReceiptPhoto) getArguments().getSerializable("photo");
		}

		if (photo != null) {
			// The image file is PhotoUtil.file_str followed by the stored device path.
			Picasso.with(getActivity()).load(new File(PhotoUtil.file_str + photo.getDevicePhotoPath())).into(iv);
			// A missing tail shows as an empty label after the prefix.
			String last4 = photo.getCardNum4() != null ? photo.getCardNum4() : "";
			tvLast4.setText("尾号：" + last4);
			// The amount is divided by 100 for display, so 1250 shows as 12.5.
			float meney = photo.getAmount() / 100f;
			tvFee.setText("消费：" + meney);
		}
	}
}
