package com.galnetor.myapplication.fragments;

/**
 * My Music tab: for now the same device songs as the Device tab.
 */
public class MyMusicFragment extends LocalMusicListFragment {
}
