package com.wellaren.mobile.task;

public enum TaskStatus {
	PENDING,
	RUNNING,
	FINISHED
}
