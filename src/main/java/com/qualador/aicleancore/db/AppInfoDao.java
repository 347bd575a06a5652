/*
 * Gives create, delete, update, upsert, list and lookup access to the app_detail rows held as
 * InstalledAppDetailBean, keyed by package name, through an ORMLite Dao fetched once in the
 * constructor from the shared DatabaseHelper. Each operation catches SQLException and prints its
 * trace, so callers never see the exception; a failure shows up only as a null result from
 * selectAll or queryById.
 */
package com.qualador.aicleancore.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AppInfoDao {
	private Context context;
	private Dao<InstalledAppDetailBean, String> dao;

	public AppInfoDao(Context context) {
		this.context = context;
		try {
			dao = DatabaseHelper.getInstance(context).getDao(
					InstalledAppDetailBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void insert(InstalledAppDetailBean model) {
		try {
			dao.create(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(InstalledAppDetailBean model) {
		try {
			dao.delete(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(InstalledAppDetailBean model) {
		try {
			dao.update(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts when no row has the bean's package name, and updates that row otherwise.
	 */
	public void createOrUpdate(InstalledAppDetailBean model) {
		try {
			dao.createOrUpdate(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<InstalledAppDetailBean> selectAll() {
		List<InstalledAppDetailBean> models = null;
		try {
			models = this.dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return models;
	}

	public InstalledAppDetailBean queryById(String appPkgName) {
		InstalledAppDetailBean model = null;
		try {
			model = dao.queryForId(appPkgName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}
}
