/*
 * Response body that bundles client configs, SSOs, applications, pages, presigned assets,
 * completed action ids, version, locale and user tags.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Locale
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.PresignedAsset
import com.dorvetor.petram.models.SSO
import com.dorvetor.petram.models.UserTag

/**
 * Gson fills these fields by reflection, so a missing key can still leave a non-null list null.
 */
class APIResponse(
    val publicClientConfigs: List<Config>,
    val publicSsos: List<SSO>?,
    val userApplications: List<Application>,
    val userPages: List<Page>?,
    val presignedAssets: List<PresignedAsset>,
    val completedActionIds: List<String>?,
    val applicationVersion: String?,
    val currentLocale: Locale?,
    val userTags: List<UserTag>?
)
